/*
 * One adapter serves two lists, and the constructor that ran decides which. messages stays null in
 * category mode and is set in system mode, and every method tests it. System mode also has an edit
 * mode: selection flags are stored on the beans, and an allSelected flag forces every box on.
 * Callers take the lists from getData or getMessages, change them in place, and rely on the
 * setters or on notifying the adapter to redraw.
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
import com.mirera.androidzb.bean.MessageBean;
import com.mirera.androidzb.bean.SysMsgBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a message category (MessageBean: title, text and time), or of the system messages
 * (SysMsgBean: title and time, a dot while unread, and a check box in edit mode).
 */
public class MessageListAdapter extends BaseAdapter {
	private final Context context;
	private List<MessageBean> data;
	private ArrayList<SysMsgBean> messages;
	private boolean editMode;
	private boolean allSelected;

	public MessageListAdapter(Context context, List<MessageBean> data, String messageType) {
		this.context = context;
		// Category mode: messages stays null, which is the test getCount, getItem and getView use.
		this.data = data == null ? new ArrayList<MessageBean>() : data;
	}

	public MessageListAdapter(Context context, ArrayList<SysMsgBean> messages) {
		this.context = context;
		// System mode: data stays null, so only the message list is read from here on.
		this.messages = messages == null ? new ArrayList<SysMsgBean>() : messages;
	}

	public void setData(List<MessageBean> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	/** the list shown, which callers change in place */
	public List<MessageBean> getData() {
		return data;
	}

	public void setMessages(ArrayList<SysMsgBean> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	/** the list shown, which callers change in place */
	public ArrayList<SysMsgBean> getMessages() {
		return messages;
	}

	public boolean isEditMode() {
		return editMode;
	}

	/** Enters or leaves edit mode; leaving clears the checks. */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		if (!editMode) {
			// Leaving edit mode clears every bean's flag, not just allSelected, so old checks do
			// not come back the next time edit mode is entered.
			selectAll(false);
		}
		notifyDataSetChanged();
	}

	/** A row was checked by hand: whether all are checked is now this. */
	public void setAllSelectedFlag(boolean selected) {
		// Only the flag changes. The beans and the view are left as they are, so the caller
		// updates the bean itself.
		allSelected = selected;
	}

	public void selectAll(boolean selected) {
		// Call only in system mode, where messages is set.
		for (SysMsgBean message : messages) {
			message.setSelect(selected);
		}
		allSelected = selected;
		notifyDataSetChanged();
	}

	public boolean hasSelected() {
		for (SysMsgBean message : messages) {
			if (message.isSelect()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int getCount() {
		// A non-null messages is the mode test, so it takes priority over data.
		return messages != null ? messages.size() : data.size();
	}

	@Override
	public Object getItem(int position) {
		return messages != null ? messages.get(position) : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.message_item, parent, false);
		TextView title = (TextView) row.findViewById(R.id.message_item_title);
		TextView text = (TextView) row.findViewById(R.id.message_item_text);
		CheckBox check = (CheckBox) row.findViewById(R.id.message_item_check);
		View dot = row.findViewById(R.id.message_item_dot);
		if (messages != null) {
			SysMsgBean message = messages.get(position);
			title.setText(message.getTitle());
			text.setText(message.getCreate_time());
			dot.setVisibility(message.getIsread() == 0 ? View.VISIBLE : View.GONE);
			check.setVisibility(editMode ? View.VISIBLE : View.GONE);
			// A box shows checked when its bean is selected, or when edit mode is on and
			// allSelected is set, even if the bean's own flag is off.
			check.setChecked(message.isSelect() || (editMode && allSelected));
		} else {
			MessageBean message = data.get(position);
			title.setText(message.getTitle());
			// Category rows put the content and the time together, with the time on its own line.
			text.setText(message.getContent() + "\n" + message.getCreated_time());
			// The shared row layout's dot and check box have no use in this mode and are hidden.
			dot.setVisibility(View.GONE);
			check.setVisibility(View.GONE);
		}
		return row;
	}
}
