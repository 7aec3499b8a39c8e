/*
 * Gathers rows in the order add receives them; getRows returns the live list, not a copy, so later
 * additions show through.
 */
package BrivaVex;

import java.util.ArrayList;

/**
 * Keeps the rows a parser gives.
 */
public class RowCollector {

  private OperationContext context;
  private ArrayList<ResultRow> rows = new ArrayList<ResultRow>();

  public RowCollector(OperationContext context) {
    this.context = context;
  }

  public void add(ResultRow row) {
    rows.add(row);
  }

  public ArrayList<ResultRow> getRows() {
    return rows;
  }
}
