package BrivaVex;

/**
 * Helpers for settings and their values.
 */
public class SettingsUtil {

  /**
   * The check is delegated to StringUtils; this wrapper adds no rule of its own.
   */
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
    // The limit of -1 keeps empty parts, so a trailing '*' still yields a final ".*" and "ab*"
    // matches "abc".
    for (String part : pattern.split("\\*", -1)) {
      // Every part but the first is preceded by ".*"; the first is too only when the pattern
      // begins with '*'. For example, "ab*cd" becomes \Qab\E.*\Qcd\E.
      regex.append(regex.length() == 0 && !pattern.startsWith("*") ? "" : ".*").append(java.util.regex.Pattern.quote(part));
    }
    // matches() needs the whole name to fit, so "ab*" does not match "xab".
    return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(name).matches();
  }

  public static boolean isNullOrEmpty(String value) {
    return StringUtils.isNullOrEmpty(value);
  }

  /** A Java system setting, or the default. */
  public static String getSetting(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public static boolean namesMatch(String a, String b) {
    return StringUtils.equalsIgnoreCase(a, b);
  }

  public static String formatBoolean(boolean value) {
    // The text is capitalised, "True" or "False".
    return value ? "True" : "False";
  }

  public static String fromBoolean(boolean value) {
    return formatBoolean(value);
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    return StringUtils.equalsIgnoreCase(a, b);
  }

  public static boolean matchesIgnoreCase(String a, String b) {
    return equalsIgnoreCase(a, b);
  }

  public static boolean isEqual(String a, String b) {
    return StringUtils.areEqual(a, b);
  }

  public static boolean areEqual(String a, String b) {
    return isEqual(a, b);
  }

  public static boolean contains(String text, String part, boolean ignoreCase) {
    // A null text gives false; a null part with non-null text throws.
    return text != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
  }

  /** The text split at each occurrence of the separator (taken literally). */
  public static String[] split(String text, String separator) {
    // The separator is quoted, so "|" or "." is taken literally, and -1 keeps trailing empty
    // fields: "a|" gives ["a", ""].
    return text.split(java.util.regex.Pattern.quote(separator), -1);
  }

  public static String coalesce(String first, String second) {
    // When first is empty, second is returned as it is, even when it is empty too.
    return isEmpty(first) ? second : first;
  }

  /** Copies the source's values into the target; existing values stay unless overwrite is set. */
  public static void copyRow(ResultRow source, ResultRow target, boolean overwrite) {
    target.copyFrom(source, overwrite);
  }

  public static void copySettings(ResultRow source, ResultRow target, boolean overwrite) {
    copyRow(source, target, overwrite);
  }

  public static byte[] encode(String text) {
    // A null text gives an empty array, never null.
    return text == null ? new byte[0] : text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  public static String getErrorMessage(Throwable e) {
    return e.getMessage();
  }

  /** Records in the row where a response holds its error message and code, and the codes that mean "try again later". */
  public static void configureErrorHandling(ResultRow row, String[] messagePaths, String[] codePath, String[] codePaths, String[] unavailableCodes, String matching) {
    for (String p : messagePaths) {
      row.set("errormessagepaths#", p);
    }
    // Both code-path arrays are written under the same name, codePath's entries first.
    for (String p : codePath) {
      row.set("errorcodepaths#", p);
    }
    for (String p : codePaths) {
      row.set("errorcodepaths#", p);
    }
    for (String c : unavailableCodes) {
      row.set("unavailableerrorcodes#", c);
    }
    row.set("errorcodematching", matching);
  }
}
