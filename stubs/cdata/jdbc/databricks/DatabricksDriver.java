/*
 * Stand-in for the CData JDBC driver for Databricks (jdbc:databricks:...), which can't be had here: hands on
 * to H2 (property Database, e.g. mem:x) and answers SELECT VERSION() with its Version property (the Spark
 * version, default 3.3.2); TIMESTAMP_NTZ is H2's TIMESTAMP.
 */
package cdata.jdbc.databricks;

import java.util.Hashtable;

public class DatabricksDriver extends standin.EmbeddedDriver {
  static {
    register(new DatabricksDriver());
  }

  public DatabricksDriver() {
    super("jdbc:databricks:");
  }

  @Override
  protected String rewrite(String sql, Hashtable<String, String> props) {
    // Textual: the same words inside string literals change too, unlike Databricks.
    return sql.replaceAll("(?i)\\bVERSION\\(\\)", "'" + props.getOrDefault("version", "3.3.2") + " standin'")
        .replaceAll("(?i)\\bTIMESTAMP_NTZ\\b", "TIMESTAMP");
  }
}
