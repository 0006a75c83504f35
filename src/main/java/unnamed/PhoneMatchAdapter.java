/*
 * Binds a list of maps to rows inflated from one layout: from[i] names the map key whose value
 * goes into the TextView with id to[i]. setData swaps the whole list and redraws, and a null list
 * counts as empty. Each value is flattened to one line by turning newlines into spaces.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/** Rows of the contacts that the typed digits match; a key whose view id is View.NO_ID is not shown. */
public class PhoneMatchAdapter extends BaseAdapter {
	private final Context context;
	private final int layout;
	private final String[] from;
	private final int[] to;
	private List<HashMap<String, Object>> data;

	public PhoneMatchAdapter(Context context, List<HashMap<String, Object>> data, int layout, String[] from, int[] to) {
		this.context = context;
		this.data = data;
		this.layout = layout;
		this.from = from;
		this.to = to;
	}

	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are, so every mapped TextView is rewritten below; a
		// null value writes "" so no text from an earlier row stays behind.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		HashMap<String, Object> item = data.get(position);
		// Only pairs up to the shorter array are bound, e.g. three keys and two ids bind just the
		// first two.
		for (int i = 0; i < from.length && i < to.length; i++) {
			if (to[i] != View.NO_ID) {
				Object value = item.get(from[i]);
				((TextView) row.findViewById(to[i])).setText(value == null ? "" : value.toString().replace('\n', ' '));
			}
		}
		return row;
	}
}
