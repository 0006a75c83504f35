/*
 * Debounced contact search: search schedules work on the main thread after a delay and cancels any
 * search not yet run. The match itself runs on a new thread, and its result returns to the
 * callback on the main thread. match scans ContactStore's rows, reading them first when none are
 * loaded, and builds result rows in the dial tab's key order.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * T9 search of the contacts for the dial tab: the typed digits match a name through the letters
 * of their keys on its pinyin, or a part of a number. Each search waits for typing to pause and
 * replaces the one before.
 */
public class ContactSearcher {
	public interface Callback {
		void onSearchResult(String digits, List<HashMap<String, Object>> results);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The scheduled search not yet started; only this one can still be cancelled.
	 */
	private Runnable pending;

	ContactSearcher(Context context) {
		this.context = context;
	}

	/** Searches after delayMs; matchNumbers also lists contacts whose numbers hold the digits. */
	public void search(final String digits, int delayMs, final boolean matchNumbers, final Callback callback) {
		if (pending != null) {
			mainHandler.removeCallbacks(pending);
		}
		pending = new Runnable() {
			@Override
			public void run() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						final List<HashMap<String, Object>> results = match(digits, matchNumbers);
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								// A search whose thread has already started still reports; the
								// digits passed back tell which input the list belongs to.
								callback.onSearchResult(digits, results);
							}
						});
					}
				}).start();
			}
		};
		mainHandler.postDelayed(pending, delayMs);
	}

	List<HashMap<String, Object>> match(String digits, boolean matchNumbers) {
		// Works on a copy, so ContactStore replacing its list meanwhile doesn't disturb the loop.
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>(ContactStore.contacts);
		if (rows.isEmpty()) {
			rows = ContactStore.getInstance().readContacts(context);
		}
		String[] keys = DialFragment.PHONE_ENTRY_KEYS;
		// Null when the digits give no letter map, and then no row matches by name.
		ArrayList<ArrayList<Integer>> letters = DialFragment.buildKeyLetterMap(digits);
		List<HashMap<String, Object>> byName = new ArrayList<HashMap<String, Object>>();
		List<HashMap<String, Object>> byNumber = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> row : rows) {
			String pinyin = (String) row.get(ContactStore.fieldKeys[5]);
			String phones = (String) row.get(ContactStore.fieldKeys[1]);
			boolean nameMatch = letters != null && DialFragment.matchKeyPattern(pinyin, letters) != null;
			// Number matching ignores everything but digits, '+' and '|', so typed digits match
			// across spaces or dashes.
			boolean numberMatch = matchNumbers && phones.replaceAll("[^0-9|+]", "").contains(digits);
			if (!nameMatch && !numberMatch) {
				continue;
			}
			// Entries hold, in key order: name, numbers, pinyin, an empty slot, the first number's
			// region and the contact id.
			HashMap<String, Object> entry = new HashMap<String, Object>();
			entry.put(keys[0], row.get(ContactStore.fieldKeys[0]));
			entry.put(keys[1], phones);
			entry.put(keys[2], pinyin);
			entry.put(keys[3], "");
			String first = firstNumber(phones);
			PhoneRegionUtil.PhoneRegion region = PhoneRegionUtil.lookup(UiHelper.cutPhone(first));
			entry.put(keys[4], region != null ? region.region : UiHelper.getGuiShuDi(first));
			entry.put(keys[5], row.get(ContactStore.fieldKeys[2]));
			(nameMatch ? byName : byNumber).add(entry);
		}
		// Name matches come before number-only matches, each group in ContactStore's order.
		byName.addAll(byNumber);
		return byName;
	}

	private static String firstNumber(String phones) {
		int bar = phones.indexOf('|');
		return bar < 0 ? phones : phones.substring(0, bar);
	}
}
