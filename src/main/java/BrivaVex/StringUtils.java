package BrivaVex;

/**
 * String helpers shared by the whole driver.
 */
public class StringUtils {
	/**
	 * The directory part of a path ('/' or '\' separated), "" when it has none.
	 */
	public static String getDirectoryName(String path) {
		// Whichever separator comes last decides, so mixed paths work: "a/b\\c.rsb" gives "a/b".
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return i < 0 ? "" : path.substring(0, i);
	}

	/**
	 * A case-insensitive lookup key for a name or path.
	 */
	public static String normalizeKey(String s) {
		return s.toLowerCase();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String defaultIfEmpty(String s, String defaultValue) {
		return isEmpty(s) ? defaultValue : s;
	}

	/**
	 * Fills {0}, {1}... with the arguments.
	 */
	public static String format(String pattern, Object... args) {
		return MessageFormatter.format(pattern, args);
	}

	public static String stackTrace(Throwable t) {
		java.io.StringWriter sw = new java.io.StringWriter();
		t.printStackTrace(new java.io.PrintWriter(sw));
		return sw.toString();
	}

	/** true/t/yes/y/1 and false/f/no/n/0, without case; anything else gives the default. */
	public static boolean toBoolean(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// Spaces around the value are trimmed before comparing, so " Yes " counts as true.
		String v = value.trim().toLowerCase();
		if (v.equals("true") || v.equals("t") || v.equals("yes") || v.equals("y") || v.equals("1")) {
			return true;
		}
		if (v.equals("false") || v.equals("f") || v.equals("no") || v.equals("n") || v.equals("0")) {
			return false;
		}
		return defaultValue;
	}

	/** Parses numbers without locale surprises (a leading number is taken, e.g. "4.01;"). */
	public static final java.text.NumberFormat NUMBER_FORMAT = java.text.NumberFormat.getNumberInstance(java.util.Locale.ROOT);

	public static boolean isTrue(String value, boolean defaultValue) {
		return toBoolean(value, defaultValue);
	}

	public static int toInt(String value, int defaultValue) {
		try {
			// A null value throws on trim and is caught with parse errors, so null, "" and "12a"
			// all give the default.
			return Integer.parseInt(value.trim());
		} catch (RuntimeException ex) {
			return defaultValue;
		}
	}

	public static double toDouble(String value, double defaultValue, java.text.NumberFormat format) {
		try {
			// NumberFormat instances are not thread-safe, so the shared format is locked for the
			// length of each parse.
			synchronized (format) {
				return format.parse(value.trim()).doubleValue();
			}
		} catch (Exception ex) {
			return defaultValue;
		}
	}

	/** A type name without its namespace ("xs:", "Edm."), lower case; datetimeoffset is datetime. */
	public static String normalizeType(String type) {
		// Cuts after the last ':' or '.', and keeps the whole name when there is neither: "xs:int"
		// gives "int", "Edm.DateTimeOffset" gives "datetime".
		String t = type.substring(Math.max(type.lastIndexOf(':'), type.lastIndexOf('.')) + 1).toLowerCase();
		return t.equals("datetimeoffset") ? "datetime" : t;
	}

	/** The text in double quotes, with quotes and backslashes escaped (a JSON string). */
	public static String quote(String value) {
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	public static boolean areEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEqual(String a, String b) {
		return areEqual(a, b);
	}

	/** The text split at each occurrence of the separator (taken literally). */
	public static String[] split(String text, String separator) {
		return SettingsUtil.split(text, separator);
	}

	public static String replace(String text, String from, String to) {
		return text.replace(from, to);
	}

	public static byte[] getBytes(String text) {
		return SettingsUtil.encode(text);
	}

	/** The bytes as characters, one for each byte. */
	public static String bytesToString(byte[] bytes, boolean unused) {
		// ISO-8859-1 maps each byte 0-255 to the character with the same code, so every byte
		// survives as one character.
		return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
	}

	/** Each character (a byte) as two lower-case hex digits. */
	public static String toHex(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			// Only the low 8 bits of each character are kept, so a character above 255 loses its
			// high byte.
			sb.append(String.format("%02x", (int) c & 0xff));
		}
		return sb.toString();
	}

	public static String urlEncode(String text, boolean unused) {
		return TwitterClient.encode(text);
	}

	/** Copies the source's values into the target; existing values stay unless overwrite is set. */
	public static void copyAttributes(ResultRow source, ResultRow target, boolean overwrite) {
		SettingsUtil.copyRow(source, target, overwrite);
	}

	public static void copyValues(ResultRow source, ResultRow target, boolean overwrite) {
		copyAttributes(source, target, overwrite);
	}

	/** Whether a Content-Type header names the type (its parameters, such as charset, aside). */
	public static boolean isContentType(String contentType, String type, boolean unused) {
		// Only the part before the first ';' is compared: "application/json; charset=utf-8"
		// matches "application/json".
		return contentType != null && contentType.split(";")[0].trim().equalsIgnoreCase(type);
	}

	public static boolean contains(String text, String part) {
		return SettingsUtil.contains(text, part, false);
	}

	public static boolean containsIgnoreCase(String text, String part) {
		return SettingsUtil.contains(text, part, true);
	}

	public static boolean sameText(String a, String b) {
		return equalsIgnoreCase(a, b);
	}

	public static String[] split(String text, char separator) {
		return split(text, String.valueOf(separator));
	}

	public static int toInt(String value) {
		return toInt(value, 0);
	}

	public static String errorMessage(Throwable e) {
		return SettingsUtil.getErrorMessage(e);
	}

	public static String getErrorMessage(Throwable e) {
		return errorMessage(e);
	}
}
