/*
 * Reads and deletes the app's call records in an SQLite table. query builds a WHERE clause from
 * parallel key and value arrays and maps each row into a CallHistoryBean, newest first.
 * deleteMireraCallNum removes the current account's records of one number and reports the outcome
 * to the dial tab by broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirera.androidzb.Data;
import com.mirera.androidzb.bean.CallHistoryBean;

import java.util.ArrayList;
import java.util.List;

/** The app's own call records (table OCZB). */
public class CallDbHelper {
	/**
	 * The records whose columns match the values; a key may end in its operator ("timezb>"),
	 * otherwise it is compared with "=".
	 */
	public static List<CallHistoryBean> query(Context context, String table, String[] keys, String[] values) {
		// Keys and values pair up by position: {"mirera_account", "timezb>"} gives
		// "mirera_account=? AND timezb>?", so values must hold exactly one entry per key.
		StringBuilder where = new StringBuilder();
		for (String key : keys) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(key.matches(".*[<>=]$") ? key + "?" : key + "=?");
		}
		List<CallHistoryBean> list = new ArrayList<CallHistoryBean>();
		SQLiteDatabase db = Data.getDatabase(context);
		// The getString indexes below follow this column order.
		Cursor c = db.query(table, new String[] { "callnum", "name", "mirera_account", "timezb", "duration", "calltype" },
				where.toString(), values, null, null, "timezb DESC");
		try {
			while (c.moveToNext()) {
				CallHistoryBean bean = new CallHistoryBean();
				bean.setCallNum(c.getString(0));
				bean.setCallContactName(c.getString(1));
				bean.setMireraAcount(c.getString(2));
				bean.setCallTime(c.getString(3));
				bean.setCallDuration(c.getString(4));
				bean.setCallType(c.getString(5));
				bean.setCallNumGuiShuDi(UiHelper.getGuiShuDi(bean.getCallNum()));
				list.add(bean);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Deletes the account's records of the number, in any spelling, and tells the dial tab how it went. */
	public static void deleteMireraCallNum(Context context, String number) {
		String ok = "1";
		try {
			SQLiteDatabase db = Data.getDatabase(context);
			// Numbers are compared after UiHelper.cutPhone on both sides, so one number stored in
			// different spellings still matches; each match is deleted by its _id.
			String wanted = UiHelper.cutPhone(number);
			Cursor c = db.query("OCZB", new String[] { "_id", "callnum" }, "mirera_account=?", new String[] { Data.username },
					null, null, null);
			while (c.moveToNext()) {
				if (wanted.equals(UiHelper.cutPhone(c.getString(1)))) {
					db.delete("OCZB", "_id=?", new String[] { c.getString(0) });
				}
			}
			c.close();
		} catch (Exception e) {
			AppLog.e("deleteMireraCallNum " + e);
			ok = "0";
		}
		// Sent on success and failure alike: isdelok is "1" when every step ran and "0" when an
		// exception stopped it.
		context.sendBroadcast(new Intent(DialFragment.TAG).setPackage(context.getPackageName()).putExtra("tag", 9)
				.putExtra("isHandler", true).putExtra("isdelok", ok));
	}
}
