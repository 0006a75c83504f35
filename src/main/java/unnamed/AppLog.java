/*
 * Sends the app's messages to Android's log: the one-argument forms use the fixed tag and the
 * two-argument forms the given one. Each message goes through String.valueOf, so null prints as
 * "null", and log writes at info level.
 */
package unnamed;

import android.util.Log;

/** The app's logger: one tag for the one-argument forms. */
public class AppLog {
	private static final String TAG = "androidzb";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
