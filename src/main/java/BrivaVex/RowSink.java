package BrivaVex;

/** Receives the rows a script pushes. */
public interface RowSink {
  void addRow(EngineContext context, LogEntry row) throws DriverException;
}
