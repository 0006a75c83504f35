/*
 * Tracks one phone call the app placed. start stores the name and number, sets callCount to 1 and
 * registers a call-state listener that sets callCount back to 0 once the call ends.
 */
package unnamed;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** The call the app placed through the phone, while it lasts. */
public class CallState {
	public static int callCount;
	public static String name;
	public static String phone;
	private static PhoneStateListener listener;

	/** A call is placed: it counts until the phone goes idle again. */
	public static void start(Context context, String callName, String callPhone) {
		callCount = 1;
		name = callName;
		phone = callPhone;
		final TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Drops the previous call's listener so only one is ever registered.
		if (listener != null) {
			tm.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		listener = new PhoneStateListener() {
			private boolean active;

			@Override
			public void onCallStateChanged(int state, String number) {
				if (state != TelephonyManager.CALL_STATE_IDLE) {
					active = true;
				} else if (active) {
					callCount = 0;
					tm.listen(this, PhoneStateListener.LISTEN_NONE);
				}
			}
		};
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
