/*
 * Stand-in for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver) with the MS Access ODBC driver, which can't
 * be had here: jdbc:odbc:Driver=...;DBQ=<file> hands on to UCanAccess on that Access file (made when missing).
 * Access's SELECT * INTO a FROM b becomes CREATE TABLE a AS (SELECT * FROM b) WITH NO DATA, and its
 * UPDATE A RIGHT JOIN B ON (...) SET A.x=B.x (which updates matching rows and adds the others) a MERGE; in CREATE
 * and ALTER TABLE the ODBC type names LONGTEXT and BIT become UCanAccess's MEMO and YESNO.
 */
package sun.jdbc.odbc;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JdbcOdbcDriver extends standin.EmbeddedDriver {
  private static final Pattern INTO = Pattern.compile("(?is)SELECT\\s+\\*\\s+INTO\\s+(\\S+)\\s+FROM\\s+(.*)");
  private static final Pattern UPDATE = Pattern.compile("(?is)UPDATE\\s+(\\S+)\\s+AS\\s+A\\s+RIGHT\\s+JOIN\\s+(\\S+)\\s+AS\\s+B\\s+ON\\s+(\\(.*\\))\\s+SET\\s+(.*)");

  /** UCanAccess's advice on running DDL as a plain Statement is only noise here. */
  private static final java.util.logging.Logger QUIET = java.util.logging.Logger.getLogger("net.ucanaccess");

  static {
    QUIET.setLevel(java.util.logging.Level.SEVERE);
    register(new JdbcOdbcDriver());
  }

  public JdbcOdbcDriver() {
    super("jdbc:odbc:");
  }

  @Override
  protected String target(Hashtable<String, String> props) {
    return "jdbc:ucanaccess://" + props.get("dbq") + ";newDatabaseVersion=V2010";
  }

  @Override
  protected String rewrite(String sql, Hashtable<String, String> props) {
    sql = sql.trim().replaceAll(";$", "");
    if (sql.matches("(?is)(CREATE|ALTER)\\s+TABLE\\s.*")) {
      sql = sql.replaceAll("\\bLONGTEXT\\b", "MEMO").replaceAll("\\bBIT\\b", "YESNO");
    }
    Matcher m = INTO.matcher(sql);
    if (m.matches()) {
      return "CREATE TABLE " + m.group(1) + " AS (SELECT * FROM " + m.group(2) + ") WITH NO DATA";
    }
    m = UPDATE.matcher(sql);
    if (m.matches()) {
      StringBuilder set = new StringBuilder();
      StringBuilder names = new StringBuilder();
      StringBuilder values = new StringBuilder();
      for (String item : m.group(4).split(",")) {
        String column = item.substring(2, item.indexOf('='));
        set.append(set.length() > 0 ? ", " : "").append(column).append(" = ").append(item.substring(item.indexOf('=') + 1));
        names.append(names.length() > 0 ? ", " : "").append(column);
        values.append(values.length() > 0 ? ", B." : "B.").append(column);
      }
      return "MERGE INTO " + m.group(1) + " AS A USING " + m.group(2) + " AS B ON " + m.group(3)
          + " WHEN MATCHED THEN UPDATE SET " + set + " WHEN NOT MATCHED THEN INSERT (" + names + ") VALUES (" + values + ")";
    }
    return sql;
  }
}
