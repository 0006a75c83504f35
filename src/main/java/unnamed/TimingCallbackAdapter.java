/*
 * Rows of scheduled callbacks showing the time, a repeat description, the callee and the remark.
 * The repeat text depends on getLoop: "1" is daily at the clock time of the call, "2" is weekly on
 * its weekday, and anything else means once. The callee shows as the bare number, or as number and
 * name when the phone's contacts know it. A null list at construction becomes empty, and setData
 * replaces the list and redraws.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.TimingCallbackBean;

import java.util.ArrayList;
import java.util.List;

/** Rows of timed callbacks: when, how it repeats, whom, and the remark. */
public class TimingCallbackAdapter extends BaseAdapter {
	private final Context context;
	private List<TimingCallbackBean> tasks;

	public TimingCallbackAdapter(Context context, List<TimingCallbackBean> tasks) {
		this.context = context;
		this.tasks = tasks == null ? new ArrayList<TimingCallbackBean>() : tasks;
	}

	public void setData(List<TimingCallbackBean> tasks) {
		this.tasks = tasks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.timing_callback_item, parent, false);
		TimingCallbackBean task = tasks.get(position);
		String time = task.getCall_time() == null ? "" : task.getCall_time();
		String repeat;
		if ("1".equals(task.getLoop())) {
			// For a time in yyyy-MM-dd HH:mm form, characters 11 to 15 are the HH:mm part; a
			// shorter value is shown whole.
			repeat = UiHelper.getFormattedString(R.string.timing_callback_add_loop_day, time.length() >= 16 ? time.substring(11, 16) : time);
		} else if ("2".equals(task.getLoop())) {
			repeat = UiHelper.getFormattedString(R.string.timing_callback_add_loop_week, DateUtils.getWeekDay(time, "yyyy-MM-dd HH:mm"));
		} else {
			repeat = UiHelper.getString(R.string.timing_callback_add_not_loop);
		}
		((TextView) row.findViewById(R.id.timing_item_time)).setText(time);
		((TextView) row.findViewById(R.id.timing_item_loop)).setText(repeat);
		// Looks the number up in the phone's contacts on every getView, so each row drawn scans
		// the contacts again.
		String name = UiHelper.getContactName(task.getBe_call_user());
		((TextView) row.findViewById(R.id.timing_item_number)).setText(name == null ? task.getBe_call_user()
				: UiHelper.getFormattedString(R.string.timing_callback_call_contact, task.getBe_call_user(), name));
		((TextView) row.findViewById(R.id.timing_item_remark)).setText(task.getRemark());
		return row;
	}
}
