/*
 * Turns a glob into an anchored regular expression and tests the whole value against it.
 */
package BrivaVex;

import java.util.regex.Pattern;

/** Glob patterns: '*' matches any text, '?' any one character. */
public class GlobUtils {
  public static boolean matches(String value, String pattern) {
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      // Every other character is quoted so it matches literally; "a.c*" matches "a.cxyz" but not
      // "abcxyz".
      regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    // DOTALL lets '*' and '?' match line breaks, and matches() requires the entire value to fit.
    return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(value).matches();
  }
}
