package BrivaVex;

/**
 * An operation: runs with an OperationContext and pushes its rows through it.
 */
public interface RequestListener {
  void execute(OperationContext context) throws DriverException;

  String getName();
}
