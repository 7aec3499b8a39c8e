package BrivaVex;

/**
 * Escapes text for a JSON (and JavaScript) string literal: quote, backslash, control characters, U+2028/2029.
 */
public class JsonEscaper {

	public static String escape(String value) {
		StringBuffer sb = new StringBuffer();
		escapeTo(value, sb);
		return sb.toString();
	}

	/** Appends the escaped value (nothing for null). */
	public static void escapeTo(String value, StringBuffer sb) {
		for (int i = 0; value != null && i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
	}
}
