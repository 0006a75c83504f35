/*
 * Reads the phone's call log through the content resolver, newest first, and deletes entries by
 * number. Each entry gets a formatted time, and UiHelper looks up a contact name and a place for
 * it, so a read does one pair of lookups per call. For deletion, both numbers are passed through
 * UiHelper.cutPhone before being compared.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.mirera.androidzb.bean.CallHistoryBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The phone's own call log. */
public class PhoneCallUtil {
	private static final PhoneCallUtil INSTANCE = new PhoneCallUtil();

	public static PhoneCallUtil getInstance() {
		return INSTANCE;
	}

	/** Reads the call log ahead of its first use. */
	public void preload(Context context) {
		// The returned list is dropped; only the read itself happens.
		readCalls(context);
	}

	/** The calls in the phone's log, with the contact's name and the number's place; types as the log gives them. */
	public List<CallHistoryBean> readCalls(Context context) {
		List<CallHistoryBean> list = new ArrayList<CallHistoryBean>();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER,
					CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE }, null, null, CallLog.Calls.DATE + " DESC");
			// One formatter per read. Locale.US keeps the digits and layout the same whatever the
			// device language.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			// A null cursor gives an empty list.
			while (c != null && c.moveToNext()) {
				CallHistoryBean bean = new CallHistoryBean();
				bean.setCallNum(c.getString(0));
				bean.setCallTime(format.format(new Date(c.getLong(1))));
				bean.setCallDuration(c.getString(2));
				bean.setCallType(c.getString(3));
				bean.setCallContactName(UiHelper.getContactName(bean.getCallNum()));
				bean.setCallNumGuiShuDi(UiHelper.getGuiShuDi(bean.getCallNum()));
				list.add(bean);
			}
		} catch (Exception e) {
			// Any failure, such as a missing call-log permission, is logged, and the rows read so
			// far are returned.
			AppLog.e("readCalls " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** Deletes every call with this number from the phone's log. */
	public static void deletePhoneTableCallsByNumber(Context context, String number) {
		String wanted = UiHelper.cutPhone(number);
		Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER }, null, null, null);
		try {
			while (c != null && c.moveToNext()) {
				// Every log row is scanned and compared after cutPhone, so every entry for the
				// number is deleted, not only exact text matches.
				if (wanted.equals(UiHelper.cutPhone(c.getString(1)))) {
					// Rows are deleted one at a time by _ID while the cursor is still open.
					context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + "=?",
							new String[] { c.getString(0) });
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
