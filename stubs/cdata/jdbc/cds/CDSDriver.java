/*
 * Stand-in for the CData JDBC driver for CDS (Dataverse) (jdbc:cds:...), which can't be had here: hands on to H2
 * (property Database, e.g. mem:x), whose SQL the statements the dialect writes need no change for.
 */
package cdata.jdbc.cds;

public class CDSDriver extends standin.EmbeddedDriver {
  static {
    register(new CDSDriver());
  }

  public CDSDriver() {
    super("jdbc:cds:");
  }
}
