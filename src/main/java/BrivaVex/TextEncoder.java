package BrivaVex;

import java.nio.charset.StandardCharsets;

/**
 * Text to the bytes of a response (UTF-8).
 */
public class TextEncoder {
	public static byte[] encode(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
