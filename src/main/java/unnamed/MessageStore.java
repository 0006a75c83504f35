/*
 * Keeps the current username's system messages in SQLite through Data.getDatabase, which is
 * fetched once per store. Each message is inserted once by server id and read back newest first,
 * skipping deleted ones. Rows change only through flags: isDel hides a row and isread clears its
 * dot. getPageIndex gives the highest server id kept, which the sync passes to the server as the
 * place to start.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mirera.androidzb.Data;
import com.mirera.androidzb.bean.SysMsgBean;

import java.util.ArrayList;
import java.util.List;

/** The account's system messages (table sys_msg_tb); deleted ones stay marked so a sync does not bring them back. */
public class MessageStore {
	private static final String TABLE = "sys_msg_tb";
	private final SQLiteDatabase db;

	public MessageStore(Context context) {
		db = Data.getDatabase(context);
	}

	/** The messages not deleted, newest first. */
	public List<SysMsgBean> loadMessages() {
		ArrayList<SysMsgBean> messages = new ArrayList<SysMsgBean>();
		// Only this account's rows with isDel 0 come back.
		Cursor c = db.query(TABLE, new String[] { "lid", "sId", "title", "content", "url", "create_time", "isread" },
				"mirera_account = ? AND isDel = 0", new String[] { String.valueOf(Data.username) }, null, null, "sId DESC");
		try {
			while (c.moveToNext()) {
				SysMsgBean message = new SysMsgBean();
				// lid is the local row id that updateMessage(int) deletes by.
				message.setLid(c.getInt(0));
				message.setsId(c.getString(1));
				message.setTitle(c.getString(2));
				message.setContent(c.getString(3));
				message.setUrl(c.getString(4));
				message.setCreate_time(c.getString(5));
				message.setIsread(c.getInt(6));
				messages.add(message);
			}
		} finally {
			c.close();
		}
		return messages;
	}

	/** Keeps the messages not kept yet, unread. */
	public void saveMessages(List<SysMsgBean> messages) {
		for (SysMsgBean message : messages) {
			// A message counts as kept when the account already has its sId, even if it was
			// deleted, so a deleted message is never inserted again.
			if (DatabaseUtils.queryNumEntries(db, TABLE, "mirera_account = ? AND sId = ?",
					new String[] { Data.username, message.getsId() }) == 0) {
				ContentValues values = new ContentValues();
				values.put("mirera_account", Data.username);
				values.put("sId", message.getsId());
				values.put("title", message.getTitle());
				values.put("content", message.getContent());
				values.put("url", message.getUrl());
				values.put("create_time", message.getCreate_time());
				// New rows start unread and not deleted.
				values.put("isread", 0);
				values.put("isDel", 0);
				db.insert(TABLE, null, values);
			}
		}
	}

	/** The newest server id kept, 0 for none: the server sends the messages after it. */
	public int getPageIndex() {
		// IFNULL turns the MAX of no rows into 0.
		return (int) DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(sId), 0) FROM " + TABLE + " WHERE mirera_account = ?",
				new String[] { Data.username });
	}

	/** Deletes the message of the local id; -1 when none was. */
	public int updateMessage(int lid) {
		ContentValues values = new ContentValues();
		values.put("isDel", 1);
		// The match is by local id alone. Any number of changed rows maps to 1, and none to -1.
		return db.update(TABLE, values, "lid = ?", new String[] { String.valueOf(lid) }) > 0 ? 1 : -1;
	}

	/** Marks the message of the server id read; -1 when none was. */
	public int updateMessage(String sId) {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		// Both overloads return 1 or -1. Passing a String picks this one, and passing an int picks
		// the delete.
		return db.update(TABLE, values, "mirera_account = ? AND sId = ?", new String[] { Data.username, sId }) > 0 ? 1 : -1;
	}

	/** Marks all the account's messages read; 0 on success. */
	public int markAllRead() {
		ContentValues values = new ContentValues();
		values.put("isread", 1);
		// The row count is not checked, so the result is 0 even when the account has no messages.
		db.update(TABLE, values, "mirera_account = ?", new String[] { Data.username });
		return 0;
	}
}
