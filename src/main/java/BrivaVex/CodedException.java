/*
 * Unchecked exception that carries an integer error code with its message and optional cause; the
 * code defaults to 0 and toString prefixes it in brackets.
 */
package BrivaVex;

public class CodedException extends RuntimeException {

  private int errorCode = 0;

  /**
   * Returns the throwable's plain getMessage, which can be null.
   */
  public static String getMessageOf(Throwable t) {
    return t.getMessage();
  }

  public CodedException(Throwable cause, int code, String message) {
    super(message, cause);
    this.errorCode = code;
  }

  public CodedException(int errorCode, String message) {
    this(null, errorCode, message);
  }

  public CodedException(String s) {
    this(0, s);
  }

  public int getCode() {
    return errorCode;
  }

  @Override
  public String toString() {
    // E.g. code 42 with message "x" gives "[42] x".
    return "[" + getCode() + "] " + getMessage();
  }

}
