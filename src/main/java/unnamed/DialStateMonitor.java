/*
 * Watches the phone's call state for an activity: startListening registers a listener that
 * forwards every non-idle state to the Listener, and stopListening unregisters it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Tells its listener when the phone starts ringing or a call goes on while a screen is open. */
public class DialStateMonitor {
	public interface Listener {
		void onDialStateChanged(int state);
	}

	private final Activity activity;
	private Listener listener;
	private PhoneStateListener phoneListener;

	public DialStateMonitor(Activity activity) {
		this.activity = activity;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void startListening() {
		phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String number) {
				// Idle is never forwarded. The Listener field is read on each callback, so one set
				// later through setListener is used from then on.
				if (state != TelephonyManager.CALL_STATE_IDLE && listener != null) {
					listener.onDialStateChanged(state);
				}
			}
		};
		manager().listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void stopListening() {
		if (phoneListener != null) {
			// Clearing the field makes a second stopListening do nothing.
			manager().listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			phoneListener = null;
		}
	}

	private TelephonyManager manager() {
		return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
