package BrivaVex;

/**
 * An operation's context as a command statement runs with it: its inputs and objects, and the command
 * whose row set receives the rows.
 */
public class ConnectionWrapper extends OperationContext {

  private RowSetCommand command = null;

  public ConnectionWrapper(OperationContext context) {
    super(context.getInputRow(), new ResultRow(), context.getObjects(), null);
  }

  public ConnectionWrapper getCommandQueue() {
    return this;
  }

  /** Makes the command the one that receives the next rows. */
  public void enqueue(RowSetCommand command) {
    this.command = command;
  }

  public RowSetCommand getCommand() {
    return command;
  }
}
