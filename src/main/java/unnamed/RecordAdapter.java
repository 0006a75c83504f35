/*
 * Lists call recordings with the contact name, the formatted start time and the formatted
 * duration, plus a checkbox shown only in edit mode. Selection is kept on each RecordBean's select
 * flag, and allSelected is a shortcut that shows every box checked while in edit mode.
 * setSelectAll sets both, while updateSelectAllState sets only the shortcut. Leaving edit mode
 * clears all selections. getRecords hands out the same list the rows are drawn from.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.RecordBean;

import java.util.ArrayList;
import java.util.List;

/** Rows of the recordings: who, when and how long; in edit mode each can be checked. */
public class RecordAdapter extends BaseAdapter {
	private final Context context;
	private List<RecordBean> records;
	private boolean editMode;
	private boolean allSelected;

	public RecordAdapter(Context context, List<RecordBean> records) {
		this.context = context;
		// A null list becomes an empty one, so getCount and the selection loops have something to
		// walk.
		this.records = records == null ? new ArrayList<RecordBean>() : records;
	}

	public void setRecords(List<RecordBean> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	/** the list shown, which callers change in place */
	public List<RecordBean> getRecords() {
		return records;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Enters or leaves edit mode; leaving clears the checks. */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if (!editMode) {
			// Leaving edit mode unchecks every record, so the next edit session starts with
			// nothing selected.
			setSelectAll(false);
		}
		notifyDataSetChanged();
	}

	public void setSelectAll(boolean selected) {
		for (RecordBean record : records) {
			record.setSelect(selected);
		}
		allSelected = selected;
		notifyDataSetChanged();
	}

	/** A row was checked by hand: whether all are checked is now this. */
	public void updateSelectAllState(boolean selected) {
		// Only the shortcut flag changes, with no redraw; the records' own flags are left as they
		// are.
		allSelected = selected;
	}

	public boolean hasSelected() {
		for (RecordBean record : records) {
			if (record.isSelect()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.record_item, parent, false);
		RecordBean record = records.get(position);
		((TextView) row.findViewById(R.id.record_item_name)).setText(record.getCall_contact_name());
		((TextView) row.findViewById(R.id.record_item_time)).setText(DateUtils.formatStartTime(record.getRecord_start_time()));
		String seconds = record.getRecord_duration();
		((TextView) row.findViewById(R.id.record_item_duration)).setText(seconds == null || seconds.length() == 0 ? ""
				: DateUtils.formatDuration(Integer.parseInt(seconds) * 1000));
		CheckBox check = (CheckBox) row.findViewById(R.id.record_item_check);
		check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// A box is checked when its record is selected or, in edit mode, when allSelected is set,
		// so with allSelected true a record whose own flag is false still appears checked.
		check.setChecked(record.isSelect() || (editMode && allSelected));
		return row;
	}
}
