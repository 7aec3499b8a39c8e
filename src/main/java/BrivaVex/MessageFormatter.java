/*
 * Replaces positional {n} placeholders in message patterns and wraps the text in a DriverException
 * of the SQL category; createException and formatError give the same result.
 */
package BrivaVex;

/**
 * Fills {0}, {1}... in the parser's messages and makes its errors. Quotes in a message stay as written.
 */
public final class MessageFormatter {
  private MessageFormatter() {
  }

  public static String format(String pattern, Object... args) {
    StringBuilder sb = new StringBuilder(pattern);
    // With null args the loop starts at -1 and never runs, so the pattern comes back unchanged.
    for (int i = args == null ? -1 : args.length - 1; i >= 0; i--) {
      String key = "{" + i + "}";
      for (int at = sb.indexOf(key); at >= 0; at = sb.indexOf(key, at + key.length())) {
        String value = String.valueOf(args[i]);
        sb.replace(at, at + key.length(), value);
        // Moving at by the length difference makes the next search start just after the inserted
        // value, so format("{0}-{0}", "x") gives "x-x".
        at += value.length() - key.length();
      }
    }
    return sb.toString();
  }

  public static DriverException formatError(String pattern, Object... args) {
    return new DriverException(ErrorCategory.SQL.name(), format(pattern, args));
  }

  public static DriverException createException(String pattern, Object... args) {
    return formatError(pattern, args);
  }
}
