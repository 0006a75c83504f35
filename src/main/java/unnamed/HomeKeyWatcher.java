/*
 * Registers a receiver for the system-dialogs-closing broadcast and reads its reason extra to tell
 * the Home key from the recent-apps key. startWatch and stopWatch must be called in pairs on the
 * same context. The listener is read at each broadcast, so it can be set or replaced at any time.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Tells a screen when the Home key (or its long press, the recent apps) closes it. */
public class HomeKeyWatcher {
	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private final Context context;
	private OnHomePressedListener listener;
	private BroadcastReceiver receiver;

	public HomeKeyWatcher(Context context) {
		this.context = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
	}

	public void startWatch() {
		// A second start does nothing, so the receiver is never registered twice.
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				String reason = intent.getStringExtra("reason");
				// Broadcasts with no listener, or with no reason, are dropped. Reasons other than
				// the two below are ignored.
				if (listener == null || reason == null) {
					return;
				}
				if (reason.equals("homekey")) {
					listener.onHomePressed();
				} else if (reason.equals("recentapps")) {
					listener.onHomeLongPressed();
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stopWatch() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			// Cleared so that a later startWatch registers again and a repeated stop does nothing.
			receiver = null;
		}
	}
}
