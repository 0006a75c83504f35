/*
 * Backs a fixed grid of SLOTS speed-dial cells from an array indexed by slot, with slot n labelled
 * n+1. A null array at construction becomes nine empty slots. A cell with no bean or no phone
 * shows the add prompt. A filled cell shows the name, or the phone when there is no name, and
 * under it the phone, or the delete label while edit mode is on.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.QuickCallSettingBean;

/** The nine speed-dial cells: each shows its slot and its number, or that it is free. */
public class QuickCallAdapter extends BaseAdapter {
	private static final int SLOTS = 9;
	private final Context context;
	private QuickCallSettingBean[] beans;
	private boolean editMode;

	public QuickCallAdapter(QuickCallSettingBean[] beans, Context context, Handler handler) {
		this.beans = beans == null ? new QuickCallSettingBean[SLOTS] : beans;
		this.context = context;
	}

	public void setBeans(QuickCallSettingBean[] beans) {
		this.beans = beans;
		notifyDataSetChanged();
	}

	/** In edit mode a filled cell shows that it can be cleared. */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The count is always SLOTS whatever the array holds, so getView reads beans[0] through
		// beans[8].
		return SLOTS;
	}

	@Override
	public Object getItem(int position) {
		return beans[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.quick_call_item, parent, false);
		QuickCallSettingBean bean = beans[position];
		// A bean with a null or empty phone counts as free even when it has a name.
		boolean empty = bean == null || bean.getCallPhone() == null || bean.getCallPhone().length() == 0;
		((TextView) cell.findViewById(R.id.quick_call_item_slot)).setText(String.valueOf(position + 1));
		TextView name = (TextView) cell.findViewById(R.id.quick_call_item_name);
		// Falls back to the phone only when getCallName is null; an empty name string is shown as
		// it is.
		name.setText(empty ? context.getString(R.string.quick_call_setting_add) : bean.getCallName() != null ? bean.getCallName()
				: bean.getCallPhone());
		((TextView) cell.findViewById(R.id.quick_call_item_phone)).setText(empty ? "" : editMode
				? context.getString(R.string.quick_call_setting_dialog_delete) : bean.getCallPhone());
		return cell;
	}
}
