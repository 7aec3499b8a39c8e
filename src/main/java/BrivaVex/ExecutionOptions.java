package BrivaVex;

/**
 * How a dialect runs one statement: its timeout in seconds (0: none), handed to configureStatement.
 */
public class ExecutionOptions {
  final int mode;

  public ExecutionOptions(int mode) {
    this.mode = mode;
  }
}
