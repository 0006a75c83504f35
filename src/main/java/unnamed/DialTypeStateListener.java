/*
 * Watches dial state and, on any change, has the dial-style screen report its style change and
 * then close itself.
 */
package unnamed;

import com.mirera.androidzb.view.DialTypeActivity;

/** Closes the dial-style screen when a call comes in, reporting the change as leaving it does. */
public class DialTypeStateListener implements DialStateMonitor.Listener {
	private final DialTypeActivity activity;

	public DialTypeStateListener(DialTypeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialStateChanged(int state) {
		// Any state value leads here; the value itself is never looked at.
		activity.reportDialStyleChange();
		activity.finish();
	}
}
