package BrivaVex;

import java.util.ArrayList;

/**
 * The rows a command statement received.
 */
public abstract class RowSetBase {

  protected ArrayList<ResultRow> rows = new ArrayList<ResultRow>();

  public void add(ResultRow row) {
    rows.add(row);
  }

  public ArrayList<ResultRow> getRows() {
    return rows;
  }
}
