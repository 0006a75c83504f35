/*
 * Shows call history rows. Each row is titled with the contact name, or the number when there is
 * no name, plus the call count when a number has several calls. The second line shows the place
 * alone when there is no name, since the number is already the title, and otherwise the number and
 * the place. The icon comes from the call type code.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.CallHistoryBean;

import java.util.List;

/** Rows of the recent calls: one per number, with its latest call and how many there were. */
public class OldCallAdapter extends BaseAdapter {
	private final Context context;
	private List<CallHistoryBean> data;

	public OldCallAdapter(Context context, List<CallHistoryBean> data) {
		this.context = context;
		this.data = data;
	}

	public void setData(List<CallHistoryBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public CallHistoryBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.oldcall_item, parent, false);
		CallHistoryBean bean = data.get(position);
		String name = bean.getCallContactName();
		String title = name == null || name.length() == 0 ? bean.getCallNum() : name;
		if (bean.getCallCount() > 1) {
			// The count is shown only above 1, so a number called 3 times gives "Name (3)".
			title += " (" + bean.getCallCount() + ")";
		}
		((TextView) row.findViewById(R.id.call_type_text)).setText(title);
		String place = bean.getCallNumGuiShuDi() == null ? "" : bean.getCallNumGuiShuDi();
		((TextView) row.findViewById(R.id.called_time)).setText(name == null || name.length() == 0 ? place
				: bean.getCallNum() + " " + place);
		((TextView) row.findViewById(R.id.old_call_time)).setText(bean.getLastCallDate());
		String type = bean.getCallType();
		// "1" gives incoming, "3" missed, and any other code, including null, outgoing.
		int icon = "1".equals(type) ? R.drawable.imgcallin : "3".equals(type) ? R.drawable.imgcallmiss : R.drawable.imgcallout;
		((ImageView) row.findViewById(R.id.call_type_img)).setImageResource(icon);
		return row;
	}
}
