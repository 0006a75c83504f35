/*
 * Builds a new ContactSearcher on the application context on each call; nothing is shared between
 * them.
 */
package unnamed;

import android.content.Context;

/** Hands out the contact searcher of the dial tab. */
public class ContactSearchFactory {
	public static ContactSearcher getSearcher(Context context) {
		return new ContactSearcher(context.getApplicationContext());
	}
}
