package BrivaVex;

/**
 * Errors of the statements the driver runs.
 */
public class SqlErrors {
  public static DriverException create(ErrorCategory category, String message) {
    return ExceptionBuilder.build(category, message);
  }
}
