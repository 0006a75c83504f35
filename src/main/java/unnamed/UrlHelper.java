package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** The discover page's URLs: which are signed and how, and what the page hands over. */
public class UrlHelper {
	private static final UrlHelper INSTANCE = new UrlHelper();

	public static UrlHelper getInstance() {
		return INSTANCE;
	}

	/** Pages of the app's own server are signed with the account. */
	public static boolean needsSign(String url) {
		return url != null && url.startsWith(ApiClient.getBaseUrl());
	}

	public String appendSign(String url, String signData, String key) {
		return Uri.parse(url).buildUpon().appendQueryParameter("signData", signData).appendQueryParameter("key", key)
				.build().toString();
	}

	/** The page's own HTML, which the page hands over for the log. */
	public void handleSource(String html) {
		AppLog.d("UrlHelper", "page source: " + (html == null ? 0 : html.length()) + " characters");
	}

	/** Whether something on the phone can take the intent. */
	public static boolean canHandleIntent(Context context, Intent intent) {
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}
}
