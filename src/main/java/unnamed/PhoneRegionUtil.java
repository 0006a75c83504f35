/*
 * Maps number prefixes to place names, read from the tab-separated asset phone_region.txt into a
 * static map. find does the exact lookup and reloads the map whenever ApplicationBase.appContext
 * is a different object from the one it was loaded for. lookup and findPrefix try ever shorter
 * prefixes of a number and stop at the first listed one, so the longest match wins.
 */
package unnamed;

import android.content.Context;

import com.mirera.androidzb.ApplicationBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/** Where a number is from, read from the phone_region.txt asset. */
public class PhoneRegionUtil {
	private static final int LONGEST_PREFIX = 7;
	private static Map<String, String> places;
	private static Context loadedFor;

	public static class PhoneRegion {
		public String code;
		public String region;
	}

	/** The country or region of an international number ("00" and its code). */
	public static PhoneRegion lookup(String number) {
		if (number == null || !number.startsWith("00")) {
			return null;
		}
		// Tries prefixes from six characters down to three, e.g. "00441234" tests "004412",
		// "00441", "0044" and "004"; if "0044" is listed, code is "44", the part after "00".
		for (int len = Math.min(number.length(), 6); len > 2; len--) {
			String place = find(number.substring(0, len));
			if (place != null) {
				PhoneRegion region = new PhoneRegion();
				region.code = number.substring(2, len);
				region.region = place;
				return region;
			}
		}
		return null;
	}

	/** The place of the longest listed prefix of the number, or null. */
	static String findPrefix(String number) {
		// Same longest-first scan, up to LONGEST_PREFIX characters and never shorter than three,
		// so a number of two characters or fewer finds nothing.
		for (int len = Math.min(number.length(), LONGEST_PREFIX); len > 2; len--) {
			String place = find(number.substring(0, len));
			if (place != null) {
				return place;
			}
		}
		return null;
	}

	/** The place listed for exactly this prefix, or null. */
	static synchronized String find(String prefix) {
		Context context = ApplicationBase.appContext;
		// The map is assigned before reading, so a failed read leaves it empty or partial, and
		// later calls with the same context return null instead of reading again.
		if (places == null || loadedFor != context) {
			places = new HashMap<String, String>();
			loadedFor = context;
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("phone_region.txt"), "UTF-8"));
				for (String line; (line = in.readLine()) != null;) {
					String[] parts = line.split("\t");
					// Lines starting with "#" and lines without exactly one tab are skipped; a
					// prefix listed twice keeps its last place.
					if (parts.length == 2 && !line.startsWith("#")) {
						places.put(parts[0], parts[1]);
					}
				}
				in.close();
			} catch (Exception e) {
				AppLog.e("PhoneRegionUtil", "phone_region.txt: " + e);
			}
		}
		return places.get(prefix);
	}
}
