/*
 * Runs either a named table or a request listener and collects the produced rows through a RowSet.
 * The type of the source decides the path: a String is looked up as a table, and a RequestListener
 * is executed directly. getRows later reads the RowSet that execute created.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CommandStatement extends AbstractStatement {

  private RowSet rowSet;

  public CommandStatement(StatementContext connectionHandle, OperationContext operationContext, Object source, Hashtable options) {
    super(connectionHandle, operationContext, source, options);
  }

  protected RowSetBase createRowSet() {
    rowSet = new RowSet();
    return rowSet;
  }

  @Override
  public void execute() throws Exception {
    Table table = null;
    if (source instanceof String) {
      table = connectionHandle.findTable((String) source);
    }

    // The RowSet command is queued before execution so the rows it produces are captured; if no
    // table was found and no listener was given, nothing is queued and nothing runs.
    if (table != null || (source instanceof RequestListener)) {
      ((ConnectionWrapper) connection).getCommandQueue().enqueue(new RowSetCommand(createRowSet()));
    }

    if (source instanceof RequestListener) {
      connectionHandle.executeListener(connection, (RequestListener) source, options);
    } else if (table != null) {
      connectionHandle.executeTable(connection, table, options);
    }
  }

  @Override
  public List<ResultRow> getRows() throws Exception {
    // Falls back to an empty list when execute created no RowSet or the RowSet returned no list.
    List rows = null;
    if (rowSet != null) {
      rows = rowSet.getRows();
    }
    if (rows == null) {
      rows = new ArrayList<ResultRow>();
    }
    return rows;
  }

  @Override
  public void closeRows() {
    if (rowSet != null)
      rowSet.getRows();
  }

}
