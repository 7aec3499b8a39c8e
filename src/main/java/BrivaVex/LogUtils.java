package BrivaVex;

/**
 * Helpers for log, script and file text.
 */
public class LogUtils {

	// --- area 10 (ODataWriter) ---
	public static boolean isEmpty(String value) {
		return StringUtils.isEmpty(value);
	}

	/** The text with &amp; &lt; &gt; &quot; &apos; escaped for XML; null gives "". */
	public static String escapeXml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
