package BrivaVex;

/**
 * Fills {0}, {1}... in the dialects' error messages.
 */
public class ErrorMessages {
  public static String format(String pattern, String... args) {
    return MessageFormatter.format(pattern, (Object[]) args);
  }
}
