package BrivaVex;

/** The handler of a script element: runs it. */
public interface ExecutableNode {
  /**
   * Failures are thrown as DriverException, the only checked exception allowed.
   */
  void evaluate(ExecutionContext context) throws DriverException;
}
