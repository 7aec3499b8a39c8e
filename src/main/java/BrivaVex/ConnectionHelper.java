package BrivaVex;

import java.sql.SQLException;

/**
 * Helpers of the driver's connect.
 */
public class ConnectionHelper {

  /** The connection string to parse: what follows the URL prefix, as given. */
  public static String resolveConnectionString(String connectionString) {
    return connectionString == null ? "" : connectionString;
  }

  public static ConnectionInitializer getInitializer(java.sql.Connection conn) {
    return (ConnectionInitializer) conn;
  }

  public static SQLException toSQLException(Throwable e) {
    if (e instanceof SQLException) {
      return (SQLException) e;
    }
    if (e instanceof DriverException) {
      // the details say where a script error is (file and line)
      return new SQLException(e.getMessage() + ((DriverException) e).getDetails(), ((DriverException) e).getCode(), ((DriverException) e).getErrorCode(), e);
    }
    return new SQLException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
  }
}
