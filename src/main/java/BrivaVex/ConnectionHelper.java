package BrivaVex;

import java.sql.SQLException;

/**
 * Helpers of the driver's connect.
 */
public class ConnectionHelper {

  /** The connection string to parse: what follows the URL prefix, as given. */
  public static String resolveConnectionString(String connectionString) {
    // A null string becomes empty, so a parse of it gives no pairs.
    return connectionString == null ? "" : connectionString;
  }

  public static ConnectionInitializer getInitializer(java.sql.Connection conn) {
    // The cast throws ClassCastException when the connection is not a ConnectionInitializer.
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
    // Some throwables have no message. Their toString at least names the class.
    return new SQLException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
  }

  // writes a dialect's table names, with or without catalog and schema
  private BaseDialect dialect;
  private boolean withCatalog;
  private boolean withSchema;

  public ConnectionHelper(BaseDialect dialect, boolean withCatalog, boolean withSchema) {
    this.dialect = dialect;
    this.withCatalog = withCatalog;
    this.withSchema = withSchema;
  }

  /** [catalog.][schema.]name, each part quoted as the dialect needs. */
  public String qualify(QueryNode table) {
    // Parts are put in front one at a time: schema first, then the part under withCatalog. That
    // gives catalog.schema.name.
    String name = dialect.quote(table.getName());
    if (withSchema && table.getSchema() != null) {
      name = dialect.quote(table.getSchema()) + "." + name;
    }
    if (withCatalog && table.getAlias() != null) {
      name = dialect.quote(table.getAlias()) + "." + name;
    }
    return name;
  }
}
