/*
 * Encodes bytes as single-line URL-safe Base64, with '-' and '_' for '+' and '/'.
 */
package unnamed;

import android.util.Base64;

/** Bytes as text for a URL parameter (Base64, URL-safe, one line). */
public class ByteEncoder {
	public static String encode(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
