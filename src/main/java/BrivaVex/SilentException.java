package BrivaVex;

/**
 * An error the logger does not write.
 */
public class SilentException extends DriverException {
  public SilentException(String message) {
    super("", message);
  }
}
