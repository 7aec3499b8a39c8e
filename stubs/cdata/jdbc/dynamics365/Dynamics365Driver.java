/*
 * Stand-in for the CData JDBC driver for Dynamics 365 (jdbc:dynamics365:...), which can't be had here: hands on to H2
 * (property Database, e.g. mem:x), whose SQL the statements the dialect writes need no change for.
 */
package cdata.jdbc.dynamics365;

public class Dynamics365Driver extends standin.EmbeddedDriver {
  static {
    register(new Dynamics365Driver());
  }

  public Dynamics365Driver() {
    super("jdbc:dynamics365:");
  }
}
