/*
 * Stores and reads the current username's messages in SQLite through Data.getDatabase, and fills
 * category beans for the message center. Queries are built from parallel arrays of columns,
 * operators and values joined with AND, and the values are bound as placeholders. query, update
 * and updateMessageCenter use the table name they are given, while saveMessages and
 * getMaxMessageId always use message_tb. Saved rows start unread and not deleted, which the
 * newest-message and unread-count lookups rely on.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.mirera.androidzb.Data;
import com.mirera.androidzb.bean.MessageBean;
import com.mirera.androidzb.bean.MessageCenterBean;

import java.util.ArrayList;
import java.util.List;

/** The account's messages from the server (table message_tb), by category. */
public class MessageDbHelper {
	private static final String TABLE = "message_tb";
	private static final String[] COLUMNS = { "msg_id", "messageType", "title", "content", "summary_type", "summary_url",
			"created_time" };

	/** "col1 op1 ? AND col2 op2 ? ..." */
	private static String where(String[] cols, String[] ops) {
		// cols and ops must be the same length and line up with vals. For example, {"a","b"} with
		// {"=",">"} gives "a = ? AND b > ?".
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < cols.length; i++) {
			where.append(i > 0 ? " AND " : "").append(cols[i]).append(' ').append(ops[i]).append(" ?");
		}
		return where.toString();
	}

	/** Sets the values on the rows that match; the rows changed. */
	public static long update(Context context, String table, String[] cols, String[] ops, String[] vals, ContentValues values) {
		return Data.getDatabase(context).update(table, values, where(cols, ops), vals);
	}

	/** The messages that match, in the order given. */
	public static List<MessageBean> query(Context context, String table, String[] cols, String[] ops, String[] vals, String limit,
			String orderBy) {
		List<MessageBean> messages = new ArrayList<MessageBean>();
		// There is no grouping, and a null limit or orderBy simply leaves that clause out.
		Cursor c = Data.getDatabase(context).query(table, COLUMNS, where(cols, ops), vals, null, null, orderBy, limit);
		try {
			while (c.moveToNext()) {
				MessageBean message = new MessageBean();
				// The indexes follow the order of COLUMNS, so changing that array means changing
				// these reads.
				message.setId(c.getString(0));
				message.setMessageType(c.getString(1));
				message.setTitle(c.getString(2));
				message.setContent(c.getString(3));
				message.setSummary_type(c.getString(4));
				message.setSummary_url(c.getString(5));
				message.setCreated_time(c.getString(6));
				messages.add(message);
			}
		} finally {
			c.close();
		}
		return messages;
	}

	/** Sets the category's newest shown message and its unread count on the bean. */
	public static void updateMessageCenter(Context context, String table, MessageCenterBean center) {
		// The same three values serve both lookups: this account, this category, and not deleted.
		String[] vals = { Data.username, center.getMessageType(), "0" };
		// Limit "1" with the newest created_time first gives just the newest message.
		List<MessageBean> newest = query(context, table, new String[] { "mirera_account", "messageType", "isDel" },
				new String[] { "=", "=", "=" }, vals, "1", "created_time desc");
		// An empty category sets id and title to null, which the adapter shows as its placeholder.
		center.setId(newest.isEmpty() ? null : newest.get(0).getId());
		center.setTitle(newest.isEmpty() ? null : newest.get(0).getTitle());
		// Counts only rows whose isRead is '0', the text value saveMessages stores.
		long unread = DatabaseUtils.longForQuery(Data.getDatabase(context),
				"SELECT COUNT(*) FROM " + table + " WHERE mirera_account = ? AND messageType = ? AND isDel = ? AND isRead = '0'", vals);
		// The count is stored as text, so 3 becomes "3" and zero becomes "0", which hides the dot.
		center.setRed_num(String.valueOf(unread));
	}

	public static void fillMessages(Context context, String table, List<MessageCenterBean> centers) {
		for (MessageCenterBean center : centers) {
			updateMessageCenter(context, table, center);
		}
	}

	/** The newest message id kept for the account, 0 for none: the server sends those after it. */
	public static int getMaxMessageId(Context context) {
		Cursor c = Data.getDatabase(context).rawQuery("SELECT MAX(msg_id) FROM " + TABLE + " WHERE mirera_account = ?",
				new String[] { Data.username });
		try {
			// Gives 0 when the query returns no row.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** Where the next page of messages starts: the newest message id kept. */
	public static int getPageNumber(Context context) {
		// Paging uses the same number as the max id, so the next request starts after the newest
		// message kept.
		return getMaxMessageId(context);
	}

	/** Keeps the messages the account does not have yet, unread; how many were new. */
	public static int saveMessages(Context context, List<MessageBean> messages) {
		SQLiteDatabase db = Data.getDatabase(context);
		int saved = 0;
		for (MessageBean message : messages) {
			String[] key = { Data.username, message.getId() };
			// The duplicate check uses both the account and msg_id. A message already kept,
			// whether read or deleted, is left as it is and is not counted.
			if (query(context, TABLE, new String[] { "mirera_account", "msg_id" }, new String[] { "=", "=" }, key, null, null)
					.isEmpty()) {
				ContentValues values = new ContentValues();
				values.put("mirera_account", Data.username);
				values.put("msg_id", message.getId());
				values.put("messageType", message.getMessageType());
				values.put("title", message.getTitle());
				values.put("content", message.getContent());
				values.put("summary_type", message.getSummary_type());
				values.put("summary_url", message.getSummary_url());
				values.put("created_time", message.getCreated_time());
				// New rows start as text "0" for both flags, matching the isRead and isDel checks
				// in updateMessageCenter.
				values.put("isRead", "0");
				values.put("isDel", "0");
				db.insert(TABLE, null, values);
				saved++;
			}
		}
		return saved;
	}
}
