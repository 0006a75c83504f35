/*
 * Uploads the dial-style change log kept by DialModeChangeLog. send reads the JSON array from
 * preferences and skips an empty one. When the reply's retVal is "0", it removes the log so it
 * isn't sent again.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mirera.androidzb.Data;

import org.json.JSONObject;

/** Sends the kept dial-style changes to the server and forgets them once it takes them. */
public class ChangeLogSender {
	private final Context context;

	private ChangeLogSender(Context context) {
		this.context = context;
	}

	public static ChangeLogSender getInstance(Context context) {
		return new ChangeLogSender(context.getApplicationContext());
	}

	public void send() {
		final String log = Data.getPrefs(context).getString(DialModeChangeLog.KEY, "[]");
		if ("[]".equals(log)) {
			return;
		}
		// The reply is handled on the main thread; any other retVal, or a reply that isn't JSON,
		// leaves the log in place for the next send.
		ApiClient.sendDialModeLog(context, log, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					if ("0".equals(new JSONObject(msg.obj.toString()).optString("retVal"))) {
						Data.getPrefs(context).edit().remove(DialModeChangeLog.KEY).commit();
					}
				} catch (Exception e) {
					AppLog.e("ChangeLogSender " + e);
				}
			}
		}, 0);
	}
}
