package BrivaVex;

/**
 * Turns any error into the driver's DriverException.
 */
public class SqlExceptions {

  public static DriverException wrap(Throwable e) {
    return e instanceof DriverException ? (DriverException) e : new DriverException("", String.valueOf(e.getMessage()), e);
  }

  /** The error with the detail's code and message. */
  public static DriverException wrap(Throwable e, ErrorDetail detail) {
    return new DriverException(String.valueOf(detail.code), detail.message, e);
  }
}
