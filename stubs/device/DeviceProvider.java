/*
 * Serves contacts, their numbers and the call log from one in-memory SQLite database under both
 * authorities, mapping each URI to a table and a trailing numeric segment to an _id match.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's contacts and call-log providers (authorities com.android.contacts and
 * call_log), which Robolectric lacks: one in-memory table each for contacts, their numbers and
 * calls, queried and changed through the URIs that the app uses. The start and the tests register
 * it and fill it.
 */
public class DeviceProvider extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers a fresh provider for both authorities and returns it. */
	public static DeviceProvider register() {
		DeviceProvider provider = Robolectric.setupContentProvider(DeviceProvider.class, ContactsContract.AUTHORITY);
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, provider);
		return provider;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER, name TEXT)");
		// Every row of this view is tagged as a phone number, so /data queries see numbers only,
		// unlike the platform's data table, which also holds names, emails and other kinds.
		db.execSQL("CREATE VIEW phone_view AS SELECT p._id AS _id, p.contact_id AS contact_id, c.display_name AS display_name,"
				+ " p.data1 AS data1, p.data2 AS data2, 'vnd.android.cursor.item/phone_v2' AS mimetype"
				+ " FROM phones p JOIN contacts c ON c._id = p.contact_id");
		return true;
	}

	@Override
	public void shutdown() {
		db.close();
	}

	/** Adds a contact with its numbers; returns its id. */
	public long addContact(String name, String... numbers) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		long id = db.insert("contacts", null, values);
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("data1", number);
			phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			db.insert("phones", null, phone);
		}
		return id;
	}

	/** Adds a call-log entry; type is one of CallLog.Calls.*_TYPE. */
	public long addCall(String number, long date, int durationSeconds, int type) {
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("date", date);
		values.put("duration", durationSeconds);
		values.put("type", type);
		return db.insert("calls", null, values);
	}

	public int count(String table) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	private static String table(Uri uri) {
		if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
			return "calls";
		}
		String path = uri.getPath();
		if (path.startsWith("/data")) {
			return "phone_view";
		}
		if (path.startsWith("/contacts") || path.startsWith("/raw_contacts")) {
			return "contacts";
		}
		throw new IllegalArgumentException("no table for " + uri);
	}

	private static String byId(Uri uri, String selection) {
		if (!isItem(uri)) {
			return selection;
		}
		return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
	}

	private static boolean isItem(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+");
	}

	/** The selection's arguments, with the URI's id after them for byId. */
	private static String[] byIdArgs(Uri uri, String[] args) {
		if (!isItem(uri)) {
			return args;
		}
		String[] all = new String[args == null ? 1 : args.length + 1];
		if (args != null) {
			System.arraycopy(args, 0, all, 0, args.length);
		}
		all[all.length - 1] = uri.getLastPathSegment();
		return all;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query(table(uri), projection, byId(uri, selection), byIdArgs(uri, args), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		Uri row = ContentUris.withAppendedId(uri, db.insert("phone_view".equals(table) ? "phones" : table, null, values));
		getContext().getContentResolver().notifyChange(uri, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		String table = table(uri);
		String where = byId(uri, selection);
		String[] whereArgs = byIdArgs(uri, args);
		if ("contacts".equals(table)) {
			Cursor c = db.query("contacts", new String[] { "_id" }, where, whereArgs, null, null, null);
			while (c.moveToNext()) {
				db.delete("phones", "contact_id=?", new String[] { c.getString(0) });
			}
			c.close();
		}
		int count = db.delete("phone_view".equals(table) ? "phones" : table, where, whereArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int count = db.update(table(uri), values, byId(uri, selection), byIdArgs(uri, args));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Gives null for every URI, unlike the platform's contacts and call-log providers, which
		// return each URI's MIME type.
		return null;
	}
}
