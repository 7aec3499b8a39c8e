package BrivaVex;

/**
 * String helpers shared by the whole driver.
 */
public class StringUtils {
	// --- area 2 (AdsClassLoader) ---
	/**
	 * The directory part of a path ('/' or '\' separated), "" when it has none.
	 */
	public static String getDirectoryName(String path) {
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return i < 0 ? "" : path.substring(0, i);
	}

	/**
	 * A case-insensitive lookup key for a name or path.
	 */
	public static String normalizeKey(String s) {
		return s.toLowerCase();
	}
}
