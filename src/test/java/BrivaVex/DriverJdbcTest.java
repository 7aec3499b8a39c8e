/*
 * Exercises the driver through plain JDBC: URL and Properties connections, property-name checks,
 * DatabaseMetaData, Statement and ResultSet reads, closed-object errors and log files. Before each
 * test, scripts writes three script files into a folder named a;b inside the temporary directory.
 * People is a table with GET and POST scripts, Echo is a procedure with a required input, and
 * Secret is marked hidden. open builds the URL from AUTH and the single-quoted folder path; the
 * quotes are needed because the folder name contains the ';' that separates properties.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.twitterads.TwitterAdsConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.*;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriverJdbcTest {
  static final String AUTH = "OAuthClientId=c;OAuthClientSecret=s;OAuthAccessToken=t;OAuthAccessTokenSecret=ts;AccountId=a";
  static final String NS = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
  @TempDir
  Path dir;
  Path loc;

  @BeforeEach
  void scripts() throws Exception {
    loc = Files.createDirectories(dir.resolve("a;b"));
    // Ann has all four columns, while Bob has no Born or Vip, so his row exercises null reads.
    // POST pushes @affectedrows 1, the count an INSERT reports.
    Files.writeString(loc.resolve("People.rsd"), NS + "<rsb:info title=\"People\" description=\"Made-up people\">"
        + "<attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Name\" xs:type=\"string\" columnsize=\"20\" desc=\"Full name\"/>"
        + "<attr name=\"Born\" xs:type=\"datetime\"/><attr name=\"Vip\" xs:type=\"boolean\"/></rsb:info><rsb:script method=\"GET\">"
        + "<rsb:set attr=\"a.Id\" value=\"1\"/><rsb:set attr=\"a.Name\" value=\"Ann\"/><rsb:set attr=\"a.Born\" value=\"2020-01-02T03:04:05\"/>"
        + "<rsb:set attr=\"a.Vip\" value=\"true\"/><rsb:push item=\"a\"/><rsb:set attr=\"b.Id\" value=\"2\"/><rsb:set attr=\"b.Name\" value=\"Bob\"/>"
        + "<rsb:push item=\"b\"/></rsb:script><rsb:script method=\"POST\"><rsb:set attr=\"o.@affectedrows\" value=\"1\"/><rsb:push item=\"o\"/>"
        + "</rsb:script></rsb:script>");
    // Echo pushes its Text input back as the Said output.
    Files.writeString(loc.resolve("Echo.rsb"), NS + "<rsb:info title=\"Echo\" description=\"Says it back\"><input name=\"Text\" required=\"true\"/>"
        + "<output name=\"Said\"/></rsb:info><rsb:set attr=\"o.Said\" value=\"[_input.Text]\"/><rsb:push item=\"o\"/></rsb:script>");
    Files.writeString(loc.resolve("Secret.rsb"), NS + "<rsb:info title=\"Secret\" other:ishidden=\"true\"/></rsb:script>");
  }

  Connection open(String more) throws SQLException {
    // more is appended as is, so it must begin with ';'.
    return DriverManager.getConnection("jdbc:twitterads:" + AUTH + ";Location='" + loc + "'" + more);
  }

  /**
   * Joins one column of every remaining row with spaces; an empty result gives the empty string.
   */
  static String names(ResultSet rs, String column) throws SQLException {
    StringBuilder b = new StringBuilder();
    while (rs.next()) b.append(rs.getString(column)).append(' ');
    return b.toString().trim();
  }

  static String people(Connection c) throws SQLException {
    return names(c.createStatement().executeQuery("SELECT Name FROM People"), "Name");
  }

  /**
   * unwrap reaches the driver's own connection class so that its parsed settings can be read.
   */
  static ConnectionSettings settings(Connection c) throws SQLException {
    return c.unwrap(TwitterAdsConnection.class).getSettings();
  }

  @Test
  void connectsByUrlPropertiesAndCDataPrefixWithQuotedValues() throws Exception {
    assertEquals("Ann Bob", people(open("")));
    Properties p = new Properties();
    // Splitting only at a ';' followed by a capital letter keeps the ';' in a;b inside Location.
    // Each pair then splits at its first '='.
    for (String kv : (AUTH + ";Location=" + loc).split(";(?=[A-Z])")) p.put(kv.split("=", 2)[0], kv.split("=", 2)[1]);
    assertEquals("Ann Bob", people(DriverManager.getConnection("jdbc:twitterads:", p)));
    // The jdbc:cdata: prefix is accepted too, here with Location in double quotes.
    assertEquals("Ann Bob", people(DriverManager.getConnection("jdbc:cdata:twitterads:" + AUTH + ";Location=\"" + loc + "\"")));
    Driver d = DriverManager.getDriver("jdbc:twitterads:");
    // A foreign URL is not accepted, and connect returns null for it, as JDBC requires so
    // DriverManager can try other drivers.
    assertFalse(d.acceptsURL("jdbc:mysql://h/db"));
    assertNull(d.connect("jdbc:mysql://h/db", p));
  }

  @Test
  void propertyNamesAreCheckedMatchedLooselyAndDefaulted() throws Exception {
    // An unknown property fails the connection, and the message names it in lower case.
    assertTrue(assertThrows(SQLException.class, () -> open(";Bogus=1")).getMessage().contains("'bogus'"));
    Properties p = new Properties();
    p.put("Nope", "1");
    assertTrue(assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:twitterads:" + AUTH, p)).getMessage().contains("'nope'"));
    // The novalidation: prefix lets Bogus through and leaves DriverConfigOnly unset, while the
    // config: prefix sets it to true.
    assertNull(settings(DriverManager.getConnection("jdbc:twitterads:novalidation:" + AUTH + ";Bogus=1")).get("DriverConfigOnly"));
    assertEquals("true", settings(DriverManager.getConnection("jdbc:cdata:twitterads:config:" + AUTH)).get("DriverConfigOnly"));
    p.clear();
    // Names match ignoring case, spaces and underscores: 'use_app only AUTHENTICATION' and 'Ads
    // API_version' resolve to UseAppOnlyAuthentication and AdsAPIVersion.
    p.put("use_app only AUTHENTICATION", "true");
    ConnectionSettings s = settings(DriverManager.getConnection("jdbc:twitterads:" + AUTH + ";Ads API_version=12", p));
    assertEquals("12", s.get("AdsAPIVersion"));
    assertEquals("true", s.get("UseAppOnlyAuthentication"));
    // Without those properties, the defaults 11 and False apply.
    s = settings(open(""));
    assertEquals("11", s.get("AdsAPIVersion"));
    assertEquals("False", s.get("UseAppOnlyAuthentication"));
  }

  /**
   * Wraps each name=value pair in semicolons, so assertions can match whole entries.
   */
  static String info(String url) throws SQLException {
    String got = ";";
    for (DriverPropertyInfo i : DriverManager.getDriver(url).getPropertyInfo(url, null)) got += i.name + "=" + i.value + ";";
    return got;
  }

  @Test
  void propertyInfoGivesDefaultsAndUrlValues() throws Exception {
    // The quoted 'x;y' comes back unquoted with its semicolon kept, and unset properties report
    // their defaults.
    String got = info("jdbc:twitterads:AdsAPIVersion=12;Location='x;y'");
    assertTrue(got.contains(";AdsAPIVersion=12;") && got.contains(";Location=x;y;") && got.contains(";UseAppOnlyAuthentication=False;"), got);
    assertTrue(info("jdbc:twitterads:").contains(";AdsAPIVersion=11;"));
  }

  @Test
  void metadataListsTablesColumnsProceduresAndKeys() throws Exception {
    Connection c = open("");
    DatabaseMetaData md = c.getMetaData();
    // The description becomes REMARKS. names joins with spaces, so only its first word is
    // compared.
    assertEquals("Made-up", names(md.getTables(null, null, "People", new String[] { "TABLE" }), "REMARKS").split(" ")[0]);
    // AdAccounts is listed as a VIEW, so asking for TABLE types only leaves it out.
    assertEquals("VIEW", names(md.getTables(null, null, "AdAccounts", null), "TABLE_TYPE"));
    assertEquals("", names(md.getTables(null, null, "AdAccounts", new String[] { "TABLE" }), "TABLE_NAME"));
    ResultSet rs = md.getColumns(null, null, "People", null);
    // Each expected prefix holds the name, the java.sql.Types code, the type name, the size and
    // the nullability (0 for the key Id, 1 otherwise), then the desc text. Born's entry stops
    // after the type name, so its size is not checked.
    String[] want = { "Id 4 INTEGER 10 0 null", "Name 12 VARCHAR 20 1 Full name", "Born 93 TIMESTAMP", "Vip 16 BOOLEAN 1 1 null" };
    for (String w : want) {
      assertTrue(rs.next());
      String got = rs.getString("COLUMN_NAME") + " " + rs.getInt("DATA_TYPE") + " " + rs.getString("TYPE_NAME") + " " + rs.getInt("COLUMN_SIZE")
          + " " + rs.getInt("NULLABLE") + " " + rs.getString("REMARKS");
      assertTrue(got.startsWith(w), got);
    }
    assertFalse(rs.next());
    String procs = names(md.getProcedures(null, null, "%"), "PROCEDURE_NAME");
    // The procedures include Echo and the built-in GetOAuthAccessToken, but not the hidden Secret
    // or any SYS_ name.
    assertTrue(procs.contains("Echo") && procs.contains("GetOAuthAccessToken"), procs);
    assertFalse(procs.contains("Secret") || procs.contains("SYS_"), procs);
    // Echo's required input is procedureColumnIn with procedureNoNulls, and its output Said is
    // procedureColumnResult.
    rs = md.getProcedureColumns(null, null, "Echo", null);
    assertTrue(rs.next());
    assertEquals("Text " + DatabaseMetaData.procedureColumnIn + " " + DatabaseMetaData.procedureNoNulls,
        rs.getString("COLUMN_NAME") + " " + rs.getInt("COLUMN_TYPE") + " " + rs.getInt("NULLABLE"));
    assertTrue(rs.next());
    assertEquals("Said " + DatabaseMetaData.procedureColumnResult, rs.getString("COLUMN_NAME") + " " + rs.getInt("COLUMN_TYPE"));
    assertFalse(rs.next());
    assertEquals("Id", names(md.getPrimaryKeys(null, null, "People"), "COLUMN_NAME"));
    // loadParameters finds the settings under the 'connection' key, and an unknown table is
    // reported by name.
    OperationContext op = new OperationContext(null, null, new java.util.Hashtable<String, Object>(java.util.Map.of("connection", settings(c))), null);
    assertEquals("The table 'Nobody' does not exist.",
        assertThrows(DriverException.class, () -> ConfigParser.loadParameters(op, QueryNode.newBuilder("Nobody").build())).getMessage());
  }

  @Test
  void statementsAndResultSetsReadByIndexAndLabel() throws Exception {
    Connection c = open("");
    Statement st = c.createStatement();
    assertTrue(st.execute("SELECT Id, Name, Born, Vip FROM People ORDER BY Id"));
    // execute returns true for a query, and the update count is then -1.
    assertEquals(-1, st.getUpdateCount());
    ResultSet rs = st.getResultSet();
    ResultSetMetaData md = rs.getMetaData();
    assertEquals(4, md.getColumnCount());
    assertEquals("Born", md.getColumnName(3));
    assertEquals(Types.TIMESTAMP, md.getColumnType(3));
    assertTrue(rs.next());
    assertEquals(1, rs.getInt(1));
    // Labels match without regard to case, so 'id' finds Id.
    assertEquals(1L, rs.getLong("id"));
    assertEquals("Ann", rs.getString("Name"));
    assertEquals(Timestamp.valueOf("2020-01-02 03:04:05"), rs.getTimestamp("Born"));
    assertTrue(rs.getBoolean(4));
    // getObject gives a Number and wasNull is false, so the sum stays 1.
    assertEquals(1, ((Number) rs.getObject("Id")).intValue() + (rs.wasNull() ? 1 : 0));
    assertTrue(rs.next());
    // Bob has no Born, so getTimestamp returns null and wasNull is true; his missing Vip reads
    // false.
    assertNull(rs.getTimestamp(3));
    assertTrue(rs.wasNull());
    assertFalse(rs.getBoolean("Vip"));
    assertFalse(rs.next());
    PreparedStatement ps = c.prepareStatement("SELECT Name FROM People WHERE Id = ?");
    ps.setInt(1, 2);
    assertEquals("Bob", names(ps.executeQuery(), "Name"));
    // The POST script's affected-row count gives 1. execute on an INSERT returns false and leaves
    // no result set.
    assertEquals(1, st.executeUpdate("INSERT INTO People (Name) VALUES ('Cy')"));
    assertFalse(st.execute("INSERT INTO People (Name) VALUES ('Cy')"));
    assertNull(st.getResultSet());
    assertEquals(1, st.getUpdateCount());
    // EXEC with Name = value arguments runs the procedure and returns its output column.
    assertEquals("hi", names(c.createStatement().executeQuery("EXEC Echo Text = 'hi'"), "Said"));
  }

  @Test
  void closedAndExhaustedObjectsFailWithTheFactoryMessages() throws Exception {
    Connection c = open("");
    Statement st = c.createStatement();
    ResultSet rs = st.executeQuery("SELECT Name FROM People");
    // Reading before the first next and after the last row both fail, with messages 301 and 302
    // from ErrorFactory.
    assertEquals(ErrorFactory.getErrorMessage(301), assertThrows(SQLException.class, () -> rs.getString(1)).getMessage());
    while (rs.next()) {
    }
    assertEquals(ErrorFactory.getErrorMessage(302), assertThrows(SQLException.class, () -> rs.getString(1)).getMessage());
    rs.close();
    assertEquals("Cannot read a closed data reader.", assertThrows(SQLException.class, rs::next).getMessage());
    ResultSet open = st.executeQuery("SELECT Name FROM People");
    // Closing the connection also closes its statements and their open result sets, and later
    // calls fail with the closed-connection message.
    c.close();
    assertTrue(st.isClosed() && open.isClosed());
    String closed = "Cannot execute a command on a closed connection.";
    assertEquals(closed, assertThrows(SQLException.class, () -> st.executeQuery("SELECT Name FROM People")).getMessage());
    assertEquals(closed, assertThrows(SQLException.class, c::createStatement).getMessage());
  }

  @Test
  void logfileGetsMessagesAndErrorsByVerbosity() throws Exception {
    Path log = dir.resolve("t.log");
    // The default verbosity logs info lines and errors without stack traces, and Verbosity 3 adds
    // debug lines.
    Connection c = open(";Logfile='" + log + "'");
    people(c);
    assertThrows(SQLException.class, () -> c.createStatement().executeQuery("SELECT * FROM Nowhere"));
    String text = Files.readString(log);
    assertTrue(text.contains("[info]") && text.contains("Executing query: SELECT Name FROM People"), text);
    assertTrue(text.contains("[error]") && text.contains("Nowhere") && !text.contains("StackTrace"), text);
    Connection verbose = open(";Logfile='" + log + "';Verbosity=3");
    assertThrows(SQLException.class, () -> verbose.createStatement().executeQuery("SELECT * FROM Nowhere"));
    assertTrue(Files.readString(log).contains("[debug]"));
    // After the log is deleted, connections without Logfile write no file, so the temporary
    // directory holds only the script folder.
    Files.delete(log);
    people(open(""));
    assertThrows(SQLException.class, () -> open("").createStatement().executeQuery("SELECT * FROM Nowhere"));
    try (var files = Files.list(dir)) {
      assertEquals(1, files.count()); // only the scripts' folder
    }
  }

  @Test
  void logfilePassingMaxLogFileSizeGoesOnInANewDatedFileAndMaxLogFileCountDropsTheOldest() throws Exception {
    // A 1 KB limit with 60 queries at verbosity 3 forces several new files, and MaxLogFileCount 3
    // leaves only three.
    Connection c = open(";Logfile='" + dir.resolve("driver.log") + "';Verbosity=3;MaxLogFileSize=1 KB;MaxLogFileCount=3");
    for (int i = 0; i < 60; i++) {
      people(c);
    }
    try (var files = Files.list(dir)) {
      List<Path> logs = files.filter(f -> f.getFileName().toString().startsWith("driver")).sorted().toList();
      assertEquals(3, logs.size());
      for (Path log : logs) {
        // Each remaining file is named driver_ followed by 8 digits, a dash and 9 digits, and
        // holds at most 1024 bytes.
        assertTrue(log.getFileName().toString().matches("driver_\\d{8}-\\d{9}\\.log") && Files.size(log) <= 1024, log.toString());
      }
      // The last file by name still holds query lines.
      assertTrue(Files.readString(logs.get(2)).contains("Executing query: SELECT Name FROM People"));
    }
  }
}
