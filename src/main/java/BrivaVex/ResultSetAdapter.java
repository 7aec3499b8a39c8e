package BrivaVex;

import java.sql.ResultSet;

/**
 * A metadata result set as the dialects read it (column values by name; null where the column is missing).
 */
public class ResultSetAdapter {
  private final ResultSet rs;

  public ResultSetAdapter(ResultSet rs) {
    this.rs = rs;
  }

  public boolean next() throws Exception {
    return rs.next();
  }

  /**
   * Any failure, an unknown column included, gives null, so a dialect can ask for columns a driver
   * doesn't return.
   */
  public String getString(String column) {
    try {
      return rs.getString(column);
    } catch (Exception ex) {
      return null;
    }
  }

  public void close() {
    try {
      rs.close();
    } catch (Exception ex) {
      // closing a read result set can not fail the read
    }
  }
}
