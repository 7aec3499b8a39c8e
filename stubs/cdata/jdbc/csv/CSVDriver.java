/*
 * Stand-in for the CData JDBC driver for CSV files (jdbc:csv:...), which can't be had here: hands on to H2
 * (property Database, e.g. mem:x), whose SQL the statements the dialect writes need no change for.
 */
package cdata.jdbc.csv;

public class CSVDriver extends standin.EmbeddedDriver {
  static {
    register(new CSVDriver());
  }

  public CSVDriver() {
    super("jdbc:csv:");
  }
}
