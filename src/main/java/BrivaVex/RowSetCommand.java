package BrivaVex;

/**
 * Receives the rows of a command into its row set.
 */
public class RowSetCommand implements TableHandler {

  private RowSetBase rowSet;

  public RowSetCommand(RowSetBase rowSet) {
    this.rowSet = rowSet;
  }

  public void processRow(ResultRow row) {
    rowSet.add(row);
  }
}
