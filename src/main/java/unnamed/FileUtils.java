/*
 * Deletes a file by its path and returns false when nothing was deleted.
 */
package unnamed;

import java.io.File;

/** Files of the app. */
public class FileUtils {
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
