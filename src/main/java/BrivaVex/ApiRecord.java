package BrivaVex;

import java.util.Vector;

/**
 * The rows of a temporary table (Name#TEMP) of the connection, read with a cursor; column names without case.
 */
public class ApiRecord {

  private Vector<String> columns = new Vector<String>();
  private Vector<String[]> rows = new Vector<String[]>();
  private int position = -1;

  /** Adds a row; columns it names that the table does not have yet are added. */
  public synchronized void addRow(ResultRow values) {
    for (String name : values.getNames()) {
      if (getColumnIndex(name) < 0) {
        columns.add(name);
      }
    }
    String[] row = new String[columns.size()];
    for (int i = 0; i < row.length; i++) {
      row[i] = values.get(columns.get(i));
    }
    rows.add(row);
  }

  /** A new cursor over the same rows. */
  public synchronized ApiRecord copy() {
    ApiRecord copy = new ApiRecord();
    copy.columns.addAll(columns);
    copy.rows.addAll(rows);
    return copy;
  }

  public String[] getColumns() {
    return columns.toArray(new String[0]);
  }

  public int getColumnIndex(String name) {
    for (int i = 0; i < columns.size(); i++) {
      if (columns.get(i).equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  public boolean next() {
    return ++position < rows.size();
  }

  public int getSize() {
    return rows.size();
  }

  /** The value of the column (-1 for none) in the current row, or null. */
  public String getValue(int column) {
    String[] row = rows.get(position);
    return column < 0 || column >= row.length ? null : row[column];
  }

  public boolean hasValue(int column) {
    return getValue(column) != null;
  }
}
