/*
 * Backs the contacts list: every row is kept in all, and the rows matching the typed text in
 * shown. getView draws shown with a letter heading above each new letter group. The Filter
 * computes matches through select and publishes them into shown, remembering the text so
 * updateData can reapply it to new data. Rows are maps read by position in keys: 0 name, 1
 * "|"-joined numbers, 5 pinyin with "\n" between syllables, 6 index letter.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mirera.androidzb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the contacts list, with a letter heading at the first contact of each letter. Its filter
 * narrows the rows to the contacts whose name, pinyin or number holds the typed text.
 */
public class ContactAdapter extends BaseAdapter implements Filterable {
	/**
	 * Gets the clicked row and whether its numbers field holds more than one number.
	 */
	public interface OnContactClickListener {
		void onContactClick(Map<String, Object> item, boolean isMoreThanOne);
	}

	private final Context context;
	private final String[] keys;
	private final OnContactClickListener listener;
	private List<HashMap<String, Object>> all;
	/**
	 * The rows displayed: all itself when nothing is typed, otherwise a new filtered list.
	 */
	private List<HashMap<String, Object>> shown;
	/**
	 * The text the filter published last, reapplied whenever the data changes.
	 */
	private CharSequence constraint = "";

	public ContactAdapter(Context context, List<HashMap<String, Object>> data, String[] keys) {
		this(context, data, keys, null);
	}

	public ContactAdapter(Context context, List<HashMap<String, Object>> data, String[] keys, OnContactClickListener listener) {
		this.context = context;
		this.keys = keys;
		this.listener = listener;
		updateData(data);
	}

	/** Shows these rows, still narrowed by the text typed last. */
	public void updateData(List<HashMap<String, Object>> data) {
		// Copying keeps later changes to the caller's list from reaching the adapter; null becomes
		// an empty list.
		all = data == null ? new ArrayList<HashMap<String, Object>>() : new ArrayList<HashMap<String, Object>>(data);
		shown = select(constraint);
		notifyDataSetChanged();
	}

	/** The first row of the letter, or -1. */
	public int getPositionForLetter(String letter) {
		// Searches the displayed rows, so a letter with no rows left after filtering gives -1.
		for (int i = 0; i < shown.size(); i++) {
			if (letter.equals(shown.get(i).get(keys[6]))) {
				return i;
			}
		}
		return -1;
	}

	private List<HashMap<String, Object>> select(CharSequence text) {
		// Text is trimmed and upper-cased; when nothing is left, every row shows.
		String wanted = text == null ? "" : text.toString().trim().toUpperCase();
		if (wanted.length() == 0) {
			return all;
		}
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> row : all) {
			String name = String.valueOf(row.get(keys[0])).toUpperCase();
			String pinyin = String.valueOf(row.get(keys[5]));
			// Keeps only digits, '+' and '|', so "12 34" becomes "1234" and a typed run of digits
			// can match it.
			String phones = String.valueOf(row.get(keys[1])).replaceAll("[^0-9|+]", "");
			// A row matches by its upper-cased name, by its pinyin with the breaks removed, or by
			// the start of its syllable initials. For input of digits and '+' only, part of a
			// number also matches.
			if (name.contains(wanted) || pinyin.replace("\n", "").contains(wanted) || initials(pinyin).startsWith(wanted)
					|| (wanted.matches("[0-9+]+") && phones.contains(wanted))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Takes the first letter of each syllable: "ZHANG\nSAN" gives "ZS", so typing "zs" or "z"
	 * finds it.
	 */
	private static String initials(String pinyin) {
		StringBuilder out = new StringBuilder();
		for (String syllable : pinyin.split("\n")) {
			if (syllable.length() > 0) {
				out.append(syllable.charAt(0));
			}
		}
		return out.toString();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.contact_item, parent, false);
		final HashMap<String, Object> item = shown.get(position);
		Object letter = item.get(keys[6]);
		TextView letterView = (TextView) row.findViewById(R.id.contact_item_letter);
		letterView.setText(String.valueOf(letter));
		// The heading shows on the first row and wherever the letter differs from the row above,
		// so each letter group shows it once.
		letterView.setVisibility(position == 0 || !String.valueOf(letter).equals(shown.get(position - 1).get(keys[6]))
				? View.VISIBLE : View.GONE);
		((TextView) row.findViewById(R.id.contact_item_name)).setText(String.valueOf(item.get(keys[0])));
		final String phones = String.valueOf(item.get(keys[1]));
		((TextView) row.findViewById(R.id.contact_item_phone)).setText(phones.replace("|", "  "));
		if (listener != null) {
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onContactClick(item, phones.contains("|"));
				}
			});
		}
		return row;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence text) {
				FilterResults results = new FilterResults();
				results.values = select(text);
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence text, FilterResults results) {
				constraint = text == null ? "" : text;
				shown = (List<HashMap<String, Object>>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object result) {
				// A chosen row converts to the typed text, not to the map's toString.
				return constraint;
			}
		};
	}
}
