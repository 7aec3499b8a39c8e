package BrivaVex;

/**
 * Runs an operation of the connection by its name, with the given input; rows it pushes go to the handler.
 */
public interface Connector {
  void invoke(String operation, LogEntry input, TableHandler handler);
}
