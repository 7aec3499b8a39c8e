package BrivaVex;

/**
 * Builds the driver's errors that have a category and a message only.
 */
public class SqlErrors {
  /**
   * The category's constant name becomes the error's code.
   */
  public static DriverException create(ErrorCategory category, String message) {
    return new DriverException(category.name(), message);
  }
}
