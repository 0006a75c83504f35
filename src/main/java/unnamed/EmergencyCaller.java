/*
 * Starts a direct phone call with ACTION_CALL, using a tel: URI built from the number exactly as
 * given.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Emergency numbers go straight to the phone, past the app's call flow. */
public class EmergencyCaller {
	public static void call(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}
}
