/*
 * Appends dial-style changes to a JSON array in preferences, each {"time": epochSeconds, "mode":
 * name}. ChangeLogSender reads the same KEY and removes it after upload.
 */
package unnamed;

import android.content.Context;

import com.mirera.androidzb.Data;

import org.json.JSONArray;
import org.json.JSONObject;

/** The dial-style changes not yet sent to the server, kept in the zb_info preferences. */
public class DialModeChangeLog {
	static final String KEY = "dial_mode_log";
	private static final DialModeChangeLog INSTANCE = new DialModeChangeLog();

	public static DialModeChangeLog getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized so two adds can't both read the old array and lose one entry; on a failure the
	 * entry is dropped.
	 */
	public synchronized void add(Context context, long epochSeconds, String modeName) {
		try {
			JSONArray log = new JSONArray(Data.getPrefs(context).getString(KEY, "[]"));
			log.put(new JSONObject().put("time", epochSeconds).put("mode", modeName));
			Data.getPrefs(context).edit().putString(KEY, log.toString()).commit();
		} catch (Exception e) {
			AppLog.e("DialModeChangeLog " + e);
		}
	}
}
