/*
 * Carries a text code besides the message; getErrorCode turns a numeric code into an int.
 */
package BrivaVex;

/**
 * The driver's error: a code (numeric codes as their text), a message and optional details.
 */
public class DriverException extends Exception {

  private String code;
  private String details;

  public DriverException(String code, String message) {
    this(code, message, (String) null);
  }

  public DriverException(String code, String message, String details) {
    super(message);
    this.code = code;
    this.details = details;
  }

  public DriverException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }

  /**
   * A code that is not a whole number, null included, gives 0; e.g. "SQL" gives 0 and "196610"
   * gives 196610.
   */
  public int getErrorCode() {
    try {
      return Integer.parseInt(code);
    } catch (NumberFormatException ex) {
      return 0;
    }
  }

  /**
   * Never null: missing details come back as an empty string.
   */
  public String getDetails() {
    return details == null ? "" : details;
  }
}
