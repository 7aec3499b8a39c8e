package BrivaVex;

import java.util.Hashtable;
import java.util.List;

/**
 * A statement that runs a table or an operation (its source) for an operation's context and keeps its rows.
 */
public abstract class AbstractStatement {

  protected StatementContext connectionHandle;
  protected OperationContext connection;
  protected Object source;
  protected Hashtable options;

  protected AbstractStatement(StatementContext connectionHandle, OperationContext operationContext, Object source, Hashtable options) {
    this.connectionHandle = connectionHandle;
    this.connection = new ConnectionWrapper(operationContext);
    this.source = source;
    this.options = options;
  }

  public abstract void execute() throws Exception;

  public abstract List<ResultRow> getRows() throws Exception;

  public abstract void closeRows();
}
