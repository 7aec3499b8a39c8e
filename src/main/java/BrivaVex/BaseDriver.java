package BrivaVex;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashSet;

/**
 * The base of the driver: registers the first instance with DriverManager (DriverManager makes one
 * through META-INF/services/java.sql.Driver) and checks property names.
 */
public abstract class BaseDriver implements Driver {

  private static boolean registered = false;

  protected BaseDriver() throws SQLException {
    synchronized (BaseDriver.class) {
      if (!registered) {
        registered = true;
        DriverManager.registerDriver(this);
      }
    }
  }

  /** Fails with an SQLException naming a property the driver does not know. */
  protected void validateProperty(HashSet<String> knownProps, String key) throws SQLException {
    if (!knownProps.contains(key)) {
      throw new SQLException("The connection property '" + key + "' is not valid.");
    }
  }
}
