package BrivaVex;

/** An element handler that names its run execute. */
public interface Directive extends ExecutableNode {
  void execute(ExecutionContext context) throws DriverException;

  default void evaluate(ExecutionContext context) throws DriverException {
    execute(context);
  }
}
