package BrivaVex;

import java.util.Hashtable;

/**
 * The connection's properties as the dialects and the table operations take them: the same store as ConnectionProperties.
 */
public class ConnectionProperties2 extends ConnectionProperties {
  public ConnectionProperties2(Hashtable<String, Object> properties) {
    super(properties);
  }
}
