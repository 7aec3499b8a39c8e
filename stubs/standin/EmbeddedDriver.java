/*
 * Shared part of the stand-ins for the cache databases' JDBC drivers (the CData drivers for Databricks,
 * Google BigQuery, Dynamics CRM, Dynamics 365, CDS and CSV; the JDBC-ODBC bridge to MS Access), which
 * can't be had here: a JDBC driver for a URL prefix that hands each connection on to an embedded database
 * (H2, or UCanAccess for an Access file), rewriting the statements it is given from the destination's syntax
 * into the embedded database's, and leaving out of its type list the types the destination lacks.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class EmbeddedDriver implements java.sql.Driver {
  private final String prefix;
  private final List<String> hiddenTypes;
  /** false: the destination has no transactions (setAutoCommit(false) fails). */
  protected boolean transactions = true;

  protected EmbeddedDriver(String prefix, String... hiddenTypes) {
    this.prefix = prefix;
    this.hiddenTypes = Arrays.asList(hiddenTypes);
  }

  /** The embedded database's URL for the connection string's properties (names in lower case). */
  protected String target(Hashtable<String, String> props) {
    String db = props.get("database");
    return "jdbc:h2:" + db + (db.startsWith("mem:") ? ";DB_CLOSE_DELAY=-1" : "");
  }

  /** The statement in the embedded database's syntax. */
  protected String rewrite(String sql, Hashtable<String, String> props) {
    return sql;
  }

  public boolean acceptsURL(String url) {
    return url != null && url.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    Hashtable<String, String> props = new Hashtable<String, String>();
    for (String part : url.substring(prefix.length()).split(";")) {
      int eq = part.indexOf('=');
      if (eq > 0) {
        props.put(part.substring(0, eq).trim().toLowerCase(), part.substring(eq + 1).trim());
      }
    }
    Connection real = DriverManager.getConnection(target(props));
    return (Connection) wrap(real, Connection.class, props);
  }

  private Object wrap(Object real, Class<?> type, Hashtable<String, String> props) {
    InvocationHandler h = (proxy, m, args) -> {
      if (args != null && args.length > 0 && args[0] instanceof String && (m.getName().startsWith("prepare")
          || m.getName().startsWith("execute") || m.getName().equals("addBatch") || m.getName().equals("nativeSQL"))) {
        args[0] = rewrite((String) args[0], props);
      }
      if (!transactions && m.getName().equals("setAutoCommit") && Boolean.FALSE.equals(args[0])) {
        throw new java.sql.SQLFeatureNotSupportedException("Transactions are not supported.");
      }
      if (real instanceof ResultSet && m.getName().equals("next")) {
        ResultSet rs = (ResultSet) real;
        boolean more;
        do {
          more = rs.next();
        } while (more && hiddenTypes.contains(rs.getString("TYPE_NAME").toUpperCase()));
        return more;
      }
      try {
        Object result = m.invoke(real, args);
        if (result instanceof Statement && !(result instanceof java.sql.PreparedStatement)) {
          return wrap(result, Statement.class, props);
        }
        if (result instanceof java.sql.PreparedStatement) {
          return result;
        }
        if (result instanceof DatabaseMetaData) {
          return wrap(result, DatabaseMetaData.class, props);
        }
        if (result instanceof ResultSet && m.getName().equals("getTypeInfo")) {
          return wrap(result, ResultSet.class, props);
        }
        // Other results go back unwrapped. A statement's getConnection() gives the H2 connection,
        // whose statements skip rewrite, where JDBC expects the connection that made the
        // statement.
        return result;
      } catch (InvocationTargetException ex) {
        throw ex.getCause();
      }
    };
    return Proxy.newProxyInstance(EmbeddedDriver.class.getClassLoader(), new Class<?>[] { type }, h);
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() {
    return Logger.getLogger(getClass().getName());
  }

  protected static void register(EmbeddedDriver driver) {
    try {
      DriverManager.registerDriver(driver);
    } catch (SQLException ex) {
      throw new IllegalStateException(ex);
    }
  }
}
