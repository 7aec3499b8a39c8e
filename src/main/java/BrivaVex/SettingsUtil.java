package BrivaVex;

/**
 * Helpers for settings and their values.
 */
public class SettingsUtil {

  public static boolean isEmpty(String value) {
    return StringUtils.isEmpty(value);
  }

  public static String defaultIfEmpty(String value, String defaultValue) {
    return StringUtils.defaultIfEmpty(value, defaultValue);
  }

  public static boolean toBoolean(String value, boolean defaultValue) {
    return StringUtils.toBoolean(value, defaultValue);
  }

  /** Whether the name matches the pattern, without case; '*' in the pattern matches any text. */
  public static boolean matchesPattern(String name, String pattern) {
    StringBuilder regex = new StringBuilder();
    for (String part : pattern.split("\\*", -1)) {
      regex.append(regex.length() == 0 && !pattern.startsWith("*") ? "" : ".*").append(java.util.regex.Pattern.quote(part));
    }
    return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(name).matches();
  }

  // --- area 10 (JsonpListWriter) ---
  public static boolean isNullOrEmpty(String value) {
    return StringUtils.isNullOrEmpty(value);
  }
}
