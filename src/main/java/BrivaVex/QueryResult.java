package BrivaVex;

import java.util.Vector;

/**
 * The result of a statement: its columns and rows (read with a cursor), or the number of rows it changed.
 */
public class QueryResult {

  private ColumnDescriptor[] columns;
  private Vector<Object[]> rows = new Vector<Object[]>();
  /**
   * -1 is before the first row, and rows.size() is past the last.
   */
  private int position = -1;
  private int updateCount = -1;

  public QueryResult(ColumnDescriptor[] columns) {
    this.columns = columns;
  }

  /** The result of a statement that changes rows. */
  public QueryResult(int updateCount) {
    this.columns = new ColumnDescriptor[0];
    this.updateCount = updateCount;
  }

  public ColumnDescriptor[] getColumns() {
    return columns;
  }

  public boolean hasRows() {
    // Only the update-count constructor sets a count of 0 or more, so a column result has rows
    // even when it holds none.
    return updateCount < 0;
  }

  public int getUpdateCount() {
    return updateCount;
  }

  public Vector<Object[]> getRows() {
    return rows;
  }

  public void addRow(Object[] row) {
    rows.add(row);
  }

  public boolean next() {
    // Position stops at rows.size(), so repeated calls past the end keep returning false.
    if (position < rows.size()) {
      position++;
    }
    return position < rows.size();
  }

  /** Whether the cursor is past the last row. */
  public boolean isAfterLast() {
    return position >= rows.size();
  }

  public boolean isBeforeFirst() {
    return position < 0;
  }

  public int getPosition() {
    return position;
  }

  /** The value of the column (0-based) in the current row. */
  public Object getValue(int column) {
    // Valid only after next() returned true; before the first row or past the last, the Vector
    // throws.
    return rows.get(position)[column];
  }

  /** Drops the rows; the cursor is then past the end. */
  public void close() {
    rows.clear();
    // With the rows gone, 0 is already past the end, and isBeforeFirst is false.
    position = 0;
  }

  /**
   * Names are compared ignoring case, and the first match wins; -1 means no column has the name.
   */
  public int findColumn(String name) {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getName().equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }
}
