package BrivaVex;

import java.util.Hashtable;

/**
 * The temporary tables of a connection (names ending in #TEMP, without case): rows an INSERT keeps for a later
 * batch statement, and LastResultInfo#TEMP, the rows the last batch request gave.
 */
public class ApiConnection {

  private Hashtable<String, ApiRecord> tables = new Hashtable<String, ApiRecord>();
  private int applied = 0;

  public static boolean isTemporary(String table) {
    return table != null && table.toUpperCase().endsWith("#TEMP");
  }

  /** Adds a row to the temporary table, making it when needed. */
  public void insert(String table, ResultRow values) {
    ApiRecord record = tables.get(table.toUpperCase());
    if (record == null) {
      record = new ApiRecord();
      tables.put(table.toUpperCase(), record);
    }
    record.addRow(values);
  }

  /** A cursor over the rows of the temporary table. */
  public ApiRecord findRecord(QueryNode table) throws DriverException {
    ApiRecord record = tables.get(table.getName().toUpperCase());
    if (record == null) {
      throw new DriverException("SQL", "The temporary table '" + table.getName() + "' does not exist.");
    }
    return record.copy();
  }

  public ApiRecord query(QueryNode table) throws DriverException {
    return findRecord(table);
  }

  /** Keeps the rows a batch request gave as LastResultInfo#TEMP. */
  public void setLastResult(java.util.List<ResultRow> rows) {
    ApiRecord record = new ApiRecord();
    for (ResultRow row : rows) {
      record.addRow(row);
    }
    tables.put("LASTRESULTINFO#TEMP", record);
    applied = rows.size();
  }

  /** The number of rows batch requests applied since the count was last taken. */
  public int takeAppliedCount() {
    int count = applied;
    applied = 0;
    return count;
  }
}
