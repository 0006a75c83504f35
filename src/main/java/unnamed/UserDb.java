package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mirera.androidzb.Data;

/** The ids of the contacts deleted in the app, kept for syncing the address book. */
public class UserDb {
	private SQLiteDatabase db;

	public void open(Context context) {
		db = Data.getDatabase(context);
	}

	public void insertUser(String contactId) {
		ContentValues values = new ContentValues();
		values.put("contact_id", contactId);
		db.insert("deleted_contacts", null, values);
	}
}
