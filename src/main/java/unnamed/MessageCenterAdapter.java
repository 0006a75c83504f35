/*
 * Lists one row per message category. Each row names the category by its type code, shows the
 * newest title or a placeholder, and shows a dot when the unread count is set and not zero. The
 * adapter only reads the beans, so they must be filled beforehand, for example by
 * MessageDbHelper.fillMessages.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirera.androidzb.R;
import com.mirera.androidzb.bean.MessageCenterBean;

import java.util.ArrayList;
import java.util.List;

/** The message center's categories: name, newest message and a red dot while any is unread. */
public class MessageCenterAdapter extends BaseAdapter {
	private final Context context;
	private List<MessageCenterBean> data;

	public MessageCenterAdapter(Context context, List<MessageCenterBean> data) {
		this.context = context;
		// A null list becomes an empty one, so the first getCount works.
		this.data = data == null ? new ArrayList<MessageCenterBean>() : data;
	}

	public void setData(List<MessageCenterBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public List<MessageCenterBean> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
		MessageCenterBean bean = data.get(position);
		// Types "8", "9" and "10" each pick their own title. Any other code, including null, gets
		// the favorable title.
		String type = bean.getMessageType();
		((TextView) row.findViewById(R.id.message_item_title)).setText("8".equals(type) ? R.string.message_account_title
				: "9".equals(type) ? R.string.message_score_title
						: "10".equals(type) ? R.string.message_remind_title : R.string.message_favorable_title);
		((TextView) row.findViewById(R.id.message_item_text))
				.setText(bean.getTitle() == null ? context.getString(R.string.message_none) : bean.getTitle());
		String unread = bean.getRed_num();
		// Unread counts arrive as text: null, "" and "0" all hide the dot.
		row.findViewById(R.id.message_item_dot)
				.setVisibility(unread == null || "".equals(unread) || "0".equals(unread) ? View.GONE : View.VISIBLE);
		// The shared row layout has a check box meant for the system message list, and it is
		// always hidden here.
		row.findViewById(R.id.message_item_check).setVisibility(View.GONE);
		return row;
	}
}
