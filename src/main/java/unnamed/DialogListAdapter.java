/*
 * Backs a dialog's list in one of two modes, chosen by the constructor that ran. Plain strings
 * show through each item's toString in a single text view. Maps have their values copied into
 * several text views. The public constructors only pick defaults and pass everything on to the
 * private one, and a null from is what marks the plain mode for getView.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirera.androidzb.R;

import java.util.ArrayList;
import java.util.HashMap;

/** Rows of a dialog's list: one line of text each, or the given row layout filled from maps. */
public class DialogListAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<?> items;
	private final int layout;
	private final String[] from;
	private final int[] to;

	public DialogListAdapter(Context context, ArrayList<String> texts) {
		// Plain mode: there are no keys, and the single target is the row's text view.
		this(context, texts, R.layout.dialog_list_item, null, new int[] { R.id.dialog_item_text });
	}

	public DialogListAdapter(Activity context, ArrayList<HashMap<String, Object>> rows, int layout, String[] from, int[] to) {
		// The cast makes this call go to the private constructor instead of back into this one.
		this((Context) context, rows, layout, from, to);
	}

	private DialogListAdapter(Context context, ArrayList<?> items, int layout, String[] from, int[] to) {
		this.context = context;
		this.items = items;
		this.layout = layout;
		this.from = from;
		this.to = to;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the list offers one. Both modes use the one layout field,
		// so a reused row always has the expected views.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		Object item = items.get(position);
		if (from == null) {
			((TextView) row.findViewById(to[0])).setText(item.toString());
		} else {
			for (int i = 0; i < from.length; i++) {
				// from[i] pairs with to[i]. A key missing from the map shows as empty text rather
				// than "null".
				Object value = ((HashMap<?, ?>) item).get(from[i]);
				((TextView) row.findViewById(to[i])).setText(value == null ? "" : value.toString());
			}
		}
		return row;
	}
}
