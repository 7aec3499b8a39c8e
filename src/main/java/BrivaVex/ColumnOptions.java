package BrivaVex;

/**
 * How rows are written to a cache table (and the format and time zone of a column's values).
 */
public class ColumnOptions implements Cloneable {
  /** 16: widen columns that are too small; 32: change columns whose type differs; 1: bad values become null. */
  public int flags;
  /** 1: existing columns may be altered (with flags 16 and 32). */
  public int operations;
  /** Options given (specified) and switched on (enabled), by bit; 1: drop and create the table before loading. */
  public int specified;
  public int enabled;
  /** 2: rows go to the database as one JDBC batch; otherwise one statement per row. */
  public int batchMode;
  public boolean useTransaction = true;
  /** Key column names besides the columns' own keys. */
  public String[] items;
  public int mode;
  public int rowsBackupManager;
  public String format;
  public String timeZone;

  public ColumnOptions copy() {
    try {
      return (ColumnOptions) clone();
    } catch (CloneNotSupportedException ex) {
      throw new IllegalStateException(ex);
    }
  }

  public boolean hasFlag(int flag) {
    return (flags & flag) != 0;
  }

  public boolean hasOperation(int operation) {
    return (operations & operation) != 0;
  }

  public boolean isSpecified(int option) {
    return (specified & option) != 0;
  }

  public boolean isEnabled(int option) {
    return (enabled & option) != 0;
  }
}
