/*
 * Stand-in for the CData JDBC driver for Dynamics CRM (jdbc:dynamicscrm:...), which can't be had here: hands on to H2
 * (property Database, e.g. mem:x), whose SQL the statements the dialect writes need no change for.
 */
package cdata.jdbc.dynamicscrm;

public class DynamicsCRMDriver extends standin.EmbeddedDriver {
  static {
    register(new DynamicsCRMDriver());
  }

  public DynamicsCRMDriver() {
    super("jdbc:dynamicscrm:");
  }
}
