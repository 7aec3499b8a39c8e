/*
 * Stand-in for the CData JDBC driver for Google BigQuery (jdbc:googlebigquery:...), which can't be had here:
 * hands on to H2 (property Database, e.g. mem:x); SELECT * FROM NativeQuery('...') runs the quoted statement,
 * CREATE TABLE a LIKE b becomes H2's CREATE TABLE a AS SELECT * FROM b WITH NO DATA, DATETIME is TIMESTAMP;
 * like BigQuery it has no UUID type and no transactions.
 */
package cdata.jdbc.googlebigquery;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GoogleBigQueryDriver extends standin.EmbeddedDriver {
  private static final Pattern NATIVE = Pattern.compile("(?is)\\s*SELECT\\s+\\*\\s+FROM\\s+NativeQuery\\('(.*)'\\)\\s*;?\\s*");
  private static final Pattern LIKE = Pattern.compile("(?is)CREATE\\s+TABLE\\s+(\\S+)\\s+LIKE\\s+(\\S+)\\s*");

  static {
    register(new GoogleBigQueryDriver());
  }

  public GoogleBigQueryDriver() {
    // UUID is hidden only from getTypeInfo, so UUID columns still get created here, where BigQuery
    // rejects them.
    super("jdbc:googlebigquery:", "UUID");
    transactions = false;
  }

  @Override
  protected String rewrite(String sql, Hashtable<String, String> props) {
    Matcher m = NATIVE.matcher(sql);
    if (m.matches()) {
      sql = m.group(1).replace("''", "'");
    }
    m = LIKE.matcher(sql);
    if (m.matches()) {
      sql = "CREATE TABLE " + m.group(1) + " AS SELECT * FROM " + m.group(2) + " WITH NO DATA";
    }
    return sql.replaceAll("(?i)\\bDATETIME\\b", "TIMESTAMP");
  }
}
