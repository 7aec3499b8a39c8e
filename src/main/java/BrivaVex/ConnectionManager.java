package BrivaVex;

import java.util.Hashtable;

/**
 * Makes the settings object a connection is created with.
 */
public class ConnectionManager {

  private static final ConnectionManager instance = new ConnectionManager();

  public static ConnectionManager getInstance() {
    return instance;
  }

  /** The options kept for a connection string; this driver keeps none between connections. */
  public Object findOptions(String connectionString) {
    return null;
  }

  public Object createConnectionSettings(String source, String connectionString, Hashtable<String, Object> settings, Hashtable<String, Object> oauthSettings) {
    return new ConnectionSettings(settings);
  }
}
