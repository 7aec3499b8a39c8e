package BrivaVex;

/**
 * What writing rows to a cache table did: the rows written, and the last error a row met.
 */
public class ColumnAlteration {
  public int rowCount;
  public Exception error;
}
