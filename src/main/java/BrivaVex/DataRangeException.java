package BrivaVex;

/**
 * A value the cache database can not hold.
 */
public class DataRangeException extends DriverException {
  public DataRangeException(String message) {
    super("DataRange", message);
  }
}
