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

	// --- core (areas 4-8) ---
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static boolean isNullOrEmpty(String value) {
		return isEmpty(value);
	}

	public static String defaultIfEmpty(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}

	/** true/t/yes/y/1 and false/f/no/n/0, without case; anything else gives the default. */
	public static boolean toBoolean(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		String v = value.trim().toLowerCase();
		if (v.equals("true") || v.equals("t") || v.equals("yes") || v.equals("y") || v.equals("1")) {
			return true;
		}
		if (v.equals("false") || v.equals("f") || v.equals("no") || v.equals("n") || v.equals("0")) {
			return false;
		}
		return defaultValue;
	}
}
