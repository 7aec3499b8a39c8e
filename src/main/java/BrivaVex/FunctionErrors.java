package BrivaVex;

/**
 * Errors of the client-side SQL functions.
 */
public class FunctionErrors {
  public static DriverException create(String function, String message, Object[] args) {
    return new DriverException(function, args == null || args.length == 0 ? message : java.text.MessageFormat.format(message, args));
  }
}
