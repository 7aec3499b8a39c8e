package BrivaVex;

/**
 * Receives the rows an operation pushes.
 */
public interface TableHandler {
  void processRow(ResultRow row) throws DriverException;
}
