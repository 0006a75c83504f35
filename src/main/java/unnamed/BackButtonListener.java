/*
 * A click listener that finishes the activity it was built with, whichever view was clicked, so
 * that screen closes.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

/** Closes the screen. */
public class BackButtonListener implements View.OnClickListener {
	private final Activity activity;

	public BackButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
