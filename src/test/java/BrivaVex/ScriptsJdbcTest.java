/*
 * Writes script files into a per-test temporary directory, points a driver connection's Location
 * property at that directory, and checks through plain JDBC that the tables and procedures the
 * scripts define return the rows they push. script() wraps each body in the script root element
 * before writing it. open() builds the connection string from fixed OAuth values plus the
 * directory. rows() flattens a result set to text so whole results compare in one assertion.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The script engine joined to the driver: Location scripts queried through JDBC. */
class ScriptsJdbcTest {
  @TempDir
  Path dir;

  /**
   * Parent directories are created first so nested names such as inc/prefix.rsb can be written.
   */
  void script(String name, String body) throws Exception {
    Path p = dir.resolve(name);
    Files.createDirectories(p.getParent());
    Files.writeString(p, "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + body + "</rsb:script>");
  }

  Statement open() throws SQLException {
    return DriverManager.getConnection("jdbc:twitterads:OAuthClientId=c;OAuthClientSecret=s;OAuthAccessToken=t;OAuthAccessTokenSecret=ts;"
        + "Location='" + dir + "'").createStatement();
  }

  /**
   * Columns are joined with commas and each row ends with a semicolon, so two rows of two columns
   * read "a1,first;b2,second;"; an empty result gives "".
   */
  static String rows(ResultSet rs) throws SQLException {
    StringBuilder b = new StringBuilder();
    while (rs.next()) {
      for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) b.append(i > 1 ? "," : "").append(rs.getString(i));
      b.append(';');
    }
    return b.toString();
  }

  @Test
  void locationScriptsJoinCallMapMatchAndInclude() throws Exception {
    // Item o is pushed twice with new values in between, so Codes yields two rows.
    script("Codes.rsb", "<rsb:info title=\"Codes\"><output name=\"code\"/><output name=\"note\"/></rsb:info>"
        + "<rsb:set attr=\"o.code\" value=\"a1\"/><rsb:set attr=\"o.note\" value=\"first\"/><rsb:push item=\"o\"/>"
        + "<rsb:set attr=\"o.code\" value=\"b2\"/><rsb:set attr=\"o.note\" value=\"second\"/><rsb:push item=\"o\"/>");
    script("inc/prefix.rsb", "<rsb:set attr=\"lab.prefix\" value=\"L-\"/>");
    script("inc/note.txt", "ignored: no output stream over JDBC");
    // For each Codes row, Mix maps code and note onto out and sets Kind by a glob match: a1
    // matches a* and gets A, while b2 falls to the else branch. Label joins the prefix set by the
    // included file with the code, giving L-a1.
    script("Mix.rsd", "<rsb:info title=\"Mix\"><attr name=\"Code\" xs:type=\"string\" key=\"true\"/>"
        + "<attr name=\"Note\"/><attr name=\"Kind\"/><attr name=\"Label\"/></rsb:info><rsb:include file=\"inc/prefix.rsb\"/>"
        + "<rsb:script method=\"GET\"><rsb:call op=\"Codes.rsb\" output=\"r\"><rsb:map from=\"r\" to=\"out\" map=\"Code -> code, Note -> note\"/>"
        + "<rsb:match pattern=\"a*\" type=\"glob\" value=\"[r.code]\"><rsb:set attr=\"out.Kind\" value=\"A\"/>"
        + "<rsb:else><rsb:set attr=\"out.Kind\" value=\"other\"/></rsb:else></rsb:match><rsb:includec file=\"inc/note.txt\"/>"
        + "<rsb:set attr=\"out.Label\" value=\"[lab.prefix][r.code]\"/><rsb:push item=\"out\"/></rsb:call></rsb:script>");
    Statement st = open();
    assertEquals("a1,first,A,L-a1;b2,second,other,L-b2;", rows(st.executeQuery("SELECT * FROM Mix")));
    // The WHERE on a script column is applied to the pushed rows, so only the row whose Kind is
    // other remains.
    assertEquals("b2;", rows(st.executeQuery("SELECT Code FROM Mix WHERE Kind = 'other'")));
    // EXEC runs the .rsb script directly and returns its two pushed rows.
    assertEquals("a1,first;b2,second;", rows(st.executeQuery("EXEC Codes")));
  }

  @Test
  void sysIndexesListsKeyColumns() throws Exception {
    // Only A and B carry key="true", so they are the only Pairs columns expected in Sys_Indexes.
    script("Pairs.rsd", "<rsb:info title=\"Pairs\"><attr name=\"A\" key=\"true\"/><attr name=\"B\" key=\"true\"/><attr name=\"C\"/></rsb:info>");
    Statement st = open();
    assertEquals("Pairs,A,PK_Pairs;Pairs,B,PK_Pairs;",
        rows(st.executeQuery("SELECT TableName, ColumnName, IndexName FROM Sys_Indexes WHERE TableName = 'Pairs'")));
    String all = rows(st.executeQuery("SELECT TableName, ColumnName FROM Sys_Indexes"));
    // The unfiltered listing also contains built-in tables such as AdAccounts, and the non-key
    // column C must never appear.
    assertTrue(all.contains("AdAccounts,Id;") && !all.contains(",C;"), all);
  }
}
