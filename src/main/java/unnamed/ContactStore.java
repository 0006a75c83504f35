/*
 * Reads the phone's contacts through the contacts provider into one map per contact and joins each
 * contact's numbers with "|". It adds pinyin, an index letter and a sort key, then sorts by that
 * key. readContacts returns the rows at once, while the shared contacts and phoneContacts lists
 * are refilled later on the main thread, followed by two broadcasts limited to this app.
 * getContact reads a single contact into a ContactBean.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.mirera.androidzb.bean.ContactBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The phone's contacts as the app lists them: one row per contact, sorted by the pinyin of the name. */
public class ContactStore {
	public static final String ACTION_CONTACT_READ_FINISHED = "action_contact_read_finished";
	public static final String ACTION_CONTACT_PHONE_READ_FINISHED = "action_contact_phone_read_finished";
	/** the rows last read; changed on the main thread only */
	public static List<HashMap<String, Object>> contacts = new ArrayList<HashMap<String, Object>>();
	/** the same rows, for the contacts tab's own bookkeeping */
	public static List<HashMap<String, Object>> phoneContacts = new ArrayList<HashMap<String, Object>>();
	/** row keys: name, "|"-joined numbers, id, raw id, sort key, pinyin ("\n" between syllables), index letter */
	public static final String[] fieldKeys = ContactFragment.columnKeys;
	private static final ContactStore INSTANCE = new ContactStore();

	public static ContactStore getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the contacts and their numbers; the rows replace {@link #contacts} on the main thread,
	 * which then broadcasts that the contacts and their numbers are read. Returns the rows.
	 */
	public List<HashMap<String, Object>> readContacts(final Context context) {
		// Runs the query on the calling thread; a failure is logged and the rows read so far are
		// kept.
		final List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		// The provider gives one row per number; this map folds rows of the same contact id into
		// one entry, keeping first-seen order.
		Map<String, HashMap<String, Object>> byId = new LinkedHashMap<String, HashMap<String, Object>>();
		PinyinUtil pinyin = new PinyinUtil();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
			while (c != null && c.moveToNext()) {
				String id = c.getString(0);
				HashMap<String, Object> row = byId.get(id);
				if (row == null) {
					row = newRow(pinyin, id, c.getString(1) == null ? "" : c.getString(1));
					byId.put(id, row);
					rows.add(row);
				}
				String phones = (String) row.get(fieldKeys[1]);
				// The first number replaces the empty string newRow set, and later ones are
				// appended after "|", so two numbers give "a|b".
				row.put(fieldKeys[1], phones.length() == 0 ? c.getString(2) : phones + "|" + c.getString(2));
			}
		} catch (Exception e) {
			AppLog.e("readContacts " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Orders by the sort key from newRow, which places "#" rows last.
		Collections.sort(rows, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
				return ((String) a.get(fieldKeys[4])).compareTo((String) b.get(fieldKeys[4]));
			}
		});
		// The shared lists are swapped on the main thread, so readers there see either the old or
		// the new list whole; the returned rows are already complete before this runs.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				contacts.clear();
				contacts.addAll(rows);
				phoneContacts.clear();
				phoneContacts.addAll(rows);
				context.sendBroadcast(new Intent(ACTION_CONTACT_READ_FINISHED).setPackage(context.getPackageName()));
				context.sendBroadcast(new Intent(ACTION_CONTACT_PHONE_READ_FINISHED).setPackage(context.getPackageName()));
			}
		});
		return rows;
	}

	/**
	 * Builds a contact map with an empty numbers field; a name PinyinUtil can't convert is spelled
	 * "#".
	 */
	private static HashMap<String, Object> newRow(PinyinUtil pinyin, String id, String name) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		String spelled;
		try {
			spelled = pinyin.getPinyin(name, "\n", 1);
		} catch (Exception e) {
			spelled = "#";
		}
		char first = spelled.charAt(0);
		// Any first character outside A to Z gets "#". Its sort key is then prefixed with U+FFFF,
		// the highest char value, so it compares above every key that starts with a letter.
		String letter = first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
		row.put(fieldKeys[0], name);
		row.put(fieldKeys[1], "");
		row.put(fieldKeys[2], id);
		row.put(fieldKeys[3], id);
		// "#" rows sort after Z
		row.put(fieldKeys[4], ("#".equals(letter) ? "\uffff" : "") + spelled.replace("\n", ""));
		row.put(fieldKeys[5], spelled);
		row.put(fieldKeys[6], letter);
		return row;
	}

	/** The contact with its numbers, or null when it is gone. */
	public ContactBean getContact(Context context, String contactId) {
		// Queries the number rows of one contact id; the first row supplies the name, and every
		// row adds one number, joined with "|".
		Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
				Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		try {
			ContactBean bean = null;
			StringBuilder phones = new StringBuilder();
			while (c != null && c.moveToNext()) {
				if (bean == null) {
					bean = new ContactBean();
					bean.setId(contactId);
					bean.setName(c.getString(0));
				} else {
					phones.append('|');
				}
				phones.append(c.getString(1));
			}
			if (bean != null) {
				bean.setStrPhones(phones.toString());
			}
			// Null when the provider returned no number rows for the id.
			return bean;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
