package BrivaVex;

/** Receives the rows a script pushes. */
public interface RowSink {
  /**
   * The row may be reused and cleared once this returns, so a sink must copy whatever it keeps.
   */
  void addRow(ExecutionContext context, LogEntry row) throws DriverException;
}
