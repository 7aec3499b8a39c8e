/*
 * Exercises the cache database layer. AutoCache copies the rows a Location-folder script returns
 * into a JDBC cache database, Offline reads them back from that database, and
 * BaseDialect.forSettings picks a dialect subclass from the CacheDriver class name or the
 * CacheConnection URL prefix. table writes T.rsd into the shared temporary folder, so each test
 * rewrites it before selecting. select connects through DriverManager, while h2 queries the cache
 * database directly. settings builds ConnectionSettings that log to log.txt at verbosity 5, and
 * log() reads that file to see the statements a dialect ran or refused. Dialects are opened with
 * ensureOpen before their types, options or version are read.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cache database (AutoCache, Offline) and its dialects, each through its stand-in driver in stubs/. */
class CacheDialectsTest {
  /**
   * The folder is static, so all tests in the class share T.rsd and log.txt.
   */
  @TempDir
  static Path dir;

  /** Table T of the Location folder: Id (key), Name, Created, plus the extra columns; one row per "id,name[,extra]". */
  static void table(String extra, String... rows) throws Exception {
    // The info block declares the columns; the GET script sets and pushes one out item per row.
    StringBuilder s = new StringBuilder("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"T\">"
        + "<attr name=\"Id\" xs:type=\"int\" key=\"true\"/><attr name=\"Name\" xs:type=\"string\" columnsize=\"40\"/>"
        + "<attr name=\"Created\" xs:type=\"datetime\"/>" + extra + "</rsb:info><rsb:script method=\"GET\">");
    for (String r : rows) {
      // A row's first field is both the Id and the day of January in Created, so only ids 1 to 9
      // give valid dates. A third field sets Extra.
      String[] v = r.split(",");
      s.append("<rsb:set attr=\"out.Id\" value=\"" + v[0] + "\"/><rsb:set attr=\"out.Name\" value=\"" + v[1] + "\"/>"
          + "<rsb:set attr=\"out.Created\" value=\"2024-01-0" + v[0] + "T10:00:00Z\"/>" + (v.length > 2 ? "<rsb:set attr=\"out.Extra\" value=\"" + v[2] + "\"/>" : "")
          + "<rsb:push item=\"out\"/>");
    }
    Files.writeString(dir.resolve("T.rsd"), s + "</rsb:script></rsb:script>");
  }

  /**
   * props alternates names and values. The URL carries no properties, so Location and everything
   * else come from p.
   */
  static ResultSet select(String sql, String... props) throws Exception {
    Properties p = new Properties();
    p.setProperty("Location", dir.toString());
    for (int i = 0; i < props.length; i += 2) {
      p.setProperty(props[i], props[i + 1]);
    }
    return DriverManager.getConnection("jdbc:twitterads:", p).createStatement().executeQuery(sql);
  }

  static ResultSet h2(String url, String sql) throws Exception {
    return DriverManager.getConnection(url).createStatement().executeQuery(sql);
  }

  /** Settings of a connection (with its logger writing to the Logfile) for a dialect. */
  static ConnectionSettings settings(String driver, String url) {
    ConnectionSettings s = new ConnectionSettings(new Hashtable<String, Object>());
    s.set("CacheDriver", driver);
    s.set("CacheConnection", url);
    s.set("Logfile", dir.resolve("log.txt").toString());
    s.set("Verbosity", "5");
    // The StatementContext is created only for its effect on s and is then discarded.
    new StatementContext(s);
    return s;
  }

  /**
   * Builds a result with Id marked as key and V of the given xs:type, numbering ids from 1. For
   * example, result("string", "x", "y") holds rows (1, x) and (2, y).
   */
  static QueryResult result(String type, Object... values) {
    ResultRow key = new ResultRow();
    key.set("key", "true");
    ResultRow a = new ResultRow();
    a.set("xs:type", type);
    QueryResult r = new QueryResult(new ColumnDescriptor[] { new ColumnDescriptor("Id", key), new ColumnDescriptor("V", a) });
    for (int i = 0; i < values.length; i++) {
      r.addRow(new Object[] { String.valueOf(i + 1), values[i] });
    }
    return r;
  }

  static String log() throws Exception {
    return Files.readString(dir.resolve("log.txt"));
  }

  /** An input the API needs, which the query is given by default (the cache table does not hold it). */
  static final String KIND = "<input name=\"Kind\" other:default=\"all\" other:filtername=\"kind\"/>";

  @Test
  void plainBaseAutoCacheCreatesUpdatesAndOfflineReads() throws Exception {
    // A file-based H2 database under the temporary folder, so the cached tables persist across the
    // several connections the test opens.
    String h2 = "jdbc:h2:" + dir.resolve("plain");
    // two rows of one key in one result: the later one is cached
    table("<attr name=\"Price\" xs:type=\"decimal\" columnsize=\"10\" scale=\"2\"/>", "1,x", "1,a", "2,b");
    // Price, a decimal with columnsize 10 and scale 2, is created as NUMERIC(10,2).
    assertTrue(select("SELECT * FROM T", "AutoCache", "true", "CacheConnection", h2).next());
    ResultSet cols = DriverManager.getConnection(h2).getMetaData().getColumns(null, null, "T", null);
    StringBuilder types = new StringBuilder();
    while (cols.next()) {
      types.append(cols.getString("COLUMN_NAME")).append(' ').append(cols.getString("TYPE_NAME")).append(cols.getInt("COLUMN_SIZE")).append(',').append(cols.getInt("DECIMAL_DIGITS")).append(';');
    }
    // Column names are upper-cased. int becomes INTEGER, reported by H2 with precision 32; string
    // with columnsize 40 becomes CHARACTER VARYING(40); datetime becomes TIMESTAMP with precision
    // 26 and scale 6.
    assertEquals("ID INTEGER32,0;NAME CHARACTER VARYING40,0;CREATED TIMESTAMP26,6;PRICE NUMERIC10,2;", types.toString());
    // the data changed and a column was added: rows with the same key are updated, the others added
    table("<attr name=\"Extra\" xs:type=\"string\"/>", "2,b2", "3,c");
    // The query asks only for Id 3, yet afterwards row 2 holds b2, row 3 is added and row 1 is
    // kept. The cache load therefore takes every row the script returned, not just the filtered
    // ones.
    select("SELECT * FROM T WHERE Id = 3", "AutoCache", "true", "CacheConnection", h2).next();
    ResultSet rs = h2(h2, "SELECT ID, NAME, CREATED, EXTRA FROM T ORDER BY ID");
    StringBuilder rows = new StringBuilder();
    while (rs.next()) {
      // Selecting EXTRA shows the new column was added; its values are not compared.
      rows.append(rs.getInt(1)).append(rs.getString(2)).append(rs.getTimestamp(3).toInstant()).append(';');
    }
    assertEquals("1a2024-01-01T10:00:00Z;2b22024-01-02T10:00:00Z;3c2024-01-03T10:00:00Z;", rows.toString());
    // Offline: the cached rows, not the script's; the client still filters and orders; the input's default is not sent to the cache
    table(KIND, "2,live");
    // Id > 1 in descending order gives c then b2 from the cache, while the script's only row would
    // have given live.
    rs = select("SELECT Name, Created FROM T WHERE Id > 1 ORDER BY Id DESC", "Offline", "true", "CacheConnection", h2);
    assertTrue(rs.next());
    assertEquals("c", rs.getString(1));
    assertTrue(rs.next());
    assertEquals("b2", rs.getString(1));
    assertEquals(Timestamp.from(java.time.Instant.parse("2024-01-02T10:00:00Z")), rs.getTimestamp(2));
    assertFalse(rs.next());
    // An empty in-memory database has no T, so Offline reports the table missing instead of
    // reading the script.
    Exception e = assertThrows(Exception.class, () -> select("SELECT * FROM T", "Offline", "true", "CacheConnection", "jdbc:h2:mem:empty"));
    assertEquals("The table T is not in the cache database.", e.getMessage());
    // a table without keys keeps its rows when the new rows fail to load
    BaseDialect plain = new BaseDialect(settings(null, h2));
    ResultRow a = new ResultRow();
    a.set("xs:type", "int");
    QueryResult five = new QueryResult(new ColumnDescriptor[] { new ColumnDescriptor("V", a) });
    five.addRow(new Object[] { "5" });
    plain.select(five, QueryNode.newBuilder("N").build(), new ColumnOptions());
    QueryResult bad = new QueryResult(five.getColumns());
    bad.addRow(new Object[] { "x" });
    ColumnOptions batch = new ColumnOptions();
    // batchMode 2 loads the rows as one batch. The value x fails to convert to int, and the 5
    // loaded earlier is still there afterwards.
    batch.batchMode = 2;
    assertThrows(NumberFormatException.class, () -> plain.select(bad, QueryNode.newBuilder("N").build(), batch));
    rs = h2(h2, "SELECT V FROM N");
    assertTrue(rs.next());
    assertEquals(5, rs.getInt(1));
    plain.close();
  }

  @Test
  void dialectChosenByDriverOrUrlAndConfigured() throws Exception {
    // The same database suffix follows each URL prefix, so only the driver class or the prefix
    // differs between the dialects.
    String h2 = "Database=mem:named";
    // A known driver class picks DatabricksDialect, and a null driver with the googlebigquery URL
    // prefix picks GoogleBigQueryDialect.
    assertInstanceOf(DatabricksDialect.class, BaseDialect.forSettings(settings("cdata.jdbc.databricks.DatabricksDriver", "jdbc:databricks:" + h2)));
    assertInstanceOf(GoogleBigQueryDialect.class, BaseDialect.forSettings(settings(null, "jdbc:googlebigquery:" + h2)));
    assertInstanceOf(AccessDatabase.class, BaseDialect.forSettings(settings("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:DBQ=x")));
    // The H2 driver keeps BaseDialect itself, checked by exact class rather than instanceof.
    assertEquals(BaseDialect.class, BaseDialect.forSettings(settings("org.h2.Driver", "jdbc:h2:mem:x")).getClass());
    BaseDialect crm = BaseDialect.forSettings(settings("cdata.jdbc.dynamicscrm.DynamicsCRMDriver", "jdbc:dynamicscrm:" + h2));
    BaseDialect d365 = BaseDialect.forSettings(settings("cdata.jdbc.dynamics365.Dynamics365Driver", "jdbc:dynamics365:" + h2));
    BaseDialect cds = BaseDialect.forSettings(settings("cdata.jdbc.cds.CDSDriver", "jdbc:cds:" + h2));
    // Options and provider names are read only after ensureOpen: enabled is set for crm and d365,
    // and cdsMode for cds.
    crm.ensureOpen();
    d365.ensureOpen();
    cds.ensureOpen();
    assertTrue(crm.getOptions().enabled && d365.getOptions().enabled && cds.getOptions().cdsMode);
    assertEquals("DynamicsCRM/Dynamics365/CDS", crm.getProviderName() + "/" + d365.getProviderName() + "/" + cds.getProviderName());
    // UUID only where the driver's metadata lists it: H2 behind the CRM stand-in does, BigQuery's does not
    assertTrue(typeNames(crm).contains("UUID"));
    // Constructing DynamicsCrmDialect directly pairs it with a URL of another prefix. Its type
    // list then lacks UUID but still holds TimeZoneIndependent.
    BaseDialect crmOnBigQuery = new DynamicsCrmDialect(settings("cdata.jdbc.dynamicscrm.DynamicsCRMDriver", "jdbc:googlebigquery:" + h2));
    crmOnBigQuery.ensureOpen();
    assertFalse(typeNames(crmOnBigQuery).contains("UUID"));
    assertTrue(typeNames(crmOnBigQuery).contains("TimeZoneIndependent"));
    // CSV takes no CREATE, DROP, ALTER, INSERT or BULKINSERT: caching to it fails
    table("", "1,a");
    // The first statement the cache needs, CREATE, is the one refused, and the error message names
    // it.
    Exception e = assertThrows(Exception.class, () -> select("SELECT * FROM T", "AutoCache", "true",
        "CacheDriver", "cdata.jdbc.csv.CSVDriver", "CacheConnection", "jdbc:csv:Database=mem:csv"));
    assertEquals("The CREATE statement is not allowed by the CDataCSV cache database.", e.getMessage());
    BaseDialect csv = BaseDialect.forSettings(settings("cdata.jdbc.csv.CSVDriver", "jdbc:csv:Database=mem:csv"));
    // checkStatement throws DriverException for a keyword on the refused list and returns normally
    // for UPDATE.
    assertThrows(DriverException.class, () -> csv.checkStatement("BULKINSERT"));
    csv.checkStatement("UPDATE");
  }

  /**
   * getTypes returns plain objects, each cast to SqlTypeInfo, and only their type names are
   * collected.
   */
  static Vector<String> typeNames(BaseDialect d) throws Exception {
    Vector<String> names = new Vector<String>();
    for (Object t : d.getTypes()) {
      names.add(((SqlTypeInfo) t).typeName);
    }
    return names;
  }

  @Test
  void databricksVersionTempTablesAndAlterations() throws Exception {
    // A Version= value is appended for each case; the version and an HTTPPath decide whether
    // TIMESTAMP_NTZ is offered.
    String url = "jdbc:databricks:Database=mem:dbx;Version=";
    BaseDialect old = BaseDialect.forSettings(settings("databricks", url + "3.3.2"));
    old.ensureOpen();
    // Version 3.3.2 without a warehouse path has no TIMESTAMP_NTZ, so datetime maps to TIMESTAMP.
    assertFalse(typeNames(old).contains("TIMESTAMP_NTZ"));
    assertEquals("TIMESTAMP", old.getColumnType(result("datetime").getColumns()[1]));
    // The same 3.3.2 with an HTTPPath under /sql/1.0/warehouses/ does offer TIMESTAMP_NTZ.
    BaseDialect warehouse = BaseDialect.forSettings(settings("databricks", url + "3.3.2;HTTPPath=/sql/1.0/warehouses/x"));
    warehouse.ensureOpen();
    assertTrue(typeNames(warehouse).contains("TIMESTAMP_NTZ"));
    BaseDialect d = BaseDialect.forSettings(settings("databricks", url + "3.4.1"));
    d.ensureOpen();
    // The version 3.4.1 splits into major 3 and minor 4, and the log records the full version
    // string.
    assertEquals(3, d.getVersion().major);
    assertEquals(4, d.getVersion().minor);
    assertTrue(log().contains("Current server version: 3.4.1 standin"));
    assertEquals("TIMESTAMP_NTZ", d.getColumnType(result("datetime").getColumns()[1]));
    TableStatement temp = new TableStatement(QueryNode.newBuilder("T").build());
    temp.setModifier("TEMP");
    temp.addColumn("Id", "INTEGER", true);
    // BaseDialect keeps the TEMP modifier, while DatabricksDialect drops it.
    assertEquals("CREATE TEMP TABLE T (Id INTEGER, PRIMARY KEY (Id))", new BaseDialect(settings(null, null)).translate(temp));
    assertEquals("CREATE TABLE T (Id INTEGER, PRIMARY KEY (Id))", d.translate(temp));
    assertEquals("ALTER TABLE T ADD COLUMN (Extra VARCHAR)", d.translate(new AlterStatement(QueryNode.newBuilder("T").build(), AlterType.ADD_COLUMN, "Extra", "VARCHAR")));
    // type and size alterations are refused (logged); the base makes them
    ColumnOptions o = new ColumnOptions();
    // The same options object o is reused for every select that follows.
    o.operations = 1;
    o.flags = 48;
    QueryNode t = QueryNode.newBuilder("A").build();
    // Table A is created with V as int, and then a string result arrives for the same table.
    // DatabricksDialect keeps V as INTEGER and logs the refusal.
    d.select(result("int", "5"), t, o);
    d.select(result("string", "x"), t, o);
    assertEquals(Types.INTEGER, d.getColumns(null, null, "A", null)[1].getDataType());
    assertTrue(log().contains("Column alteration: The column data type alteration is disabled."));
    // plain connects to jdbc:h2:mem:dbx, the database name also given in the Databricks URL, and
    // changes V to VARCHAR.
    BaseDialect plain = new BaseDialect(settings(null, "jdbc:h2:mem:dbx"));
    plain.select(result("string", "x"), t, o);
    assertEquals(Types.VARCHAR, plain.getColumns(null, null, "A", null)[1].getDataType());
    // key items without a mode: the base is given mode 1
    int[] mode = new int[1];
    // Key items are given while options.mode is left unset.
    o.items = new String[] { "Id" };
    // The anonymous subclass records the mode passed to getColumnAlteration and returns null, so
    // the test sees what the dialect handed down.
    new DatabricksDialect(settings("databricks", url + "3.4.1")) {
      @Override
      public ColumnAlteration getColumnAlteration(QueryResult result, QueryNode table, ColumnOptions options) {
        mode[0] = options.mode;
        return null;
      }
    }.select(result("int", "5"), t, o);
    assertEquals(1, mode[0]);
  }

  @Test
  void bigQueryReservedWordsBatchLoadTempTableAndTypes() throws Exception {
    BaseDialect d = BaseDialect.forSettings(settings(null, "jdbc:googlebigquery:Database=mem:bq"));
    // ensureOpen must run before the reserved words are read.
    d.ensureOpen();
    assertTrue(d.getReservedWords().contains("_partition"));
    // _TABLE_ comes back quoted while Id does not.
    assertEquals("\"_TABLE_\".Id", d.quote("_TABLE_") + "." + d.quote("Id"));
    // no transactions (the stand-in has none) and batch mode 2: one JDBC batch of INSERTs
    QueryNode t = QueryNode.newBuilder("B").build();
    // Both rows load, giving rowCount 2, and the log shows the parameterized INSERT used for the
    // batch.
    assertEquals(2, d.select(result("string", "x", "y"), t, new ColumnOptions()).rowCount);
    assertTrue(log().contains("Loading rows: INSERT INTO B (Id, V) VALUES (?, ?)"));
    // BaseDialect on the same URL throws SQLException for a new table, where the subclass above
    // succeeded.
    assertThrows(java.sql.SQLException.class, () -> new BaseDialect(settings(null, "jdbc:googlebigquery:Database=mem:bq"))
        .select(result("string", "z"), QueryNode.newBuilder("B2").build(), new ColumnOptions()));
    // createTempTable first drops any existing B_tmp and then copies B's layout with a native
    // CREATE TABLE LIKE, so the copy has both Id and V.
    QueryNode copy = d.createTempTable(t, QueryNode.newBuilder("B_tmp").build(), true, new ColumnOptions());
    assertEquals(2, d.getColumns(null, null, copy.getName(), null).length);
    assertTrue(log().contains("DROP TABLE IF EXISTS B_tmp") && log().contains("NativeQuery('CREATE TABLE B_tmp LIKE B')"));
    assertTrue(typeNames(d).contains("DATETIME") && !typeNames(d).contains("UUID"));
    // a size past the type's largest takes the largest, not its smaller default
    SqlTypeInfo text = new SqlTypeInfo();
    text.typeName = "STRING";
    text.createFormat = "VARCHAR({0})";
    text.precision = 8000;
    text.defaultPrecision = "255";
    // 9000 is past precision 8000, so the size is cut to 8000. Size 0 means no size was given, so
    // defaultPrecision 255 fills {0} in createFormat.
    assertEquals("VARCHAR(8000) VARCHAR(255)", text.getCreateText(9000, null) + " " + text.getCreateText(0, null));
  }

  @Test
  void accessThroughOdbc() throws Exception {
    String file = dir.resolve("cache.accdb").toString();
    // The ODBC URL needs both a Driver part and a DBQ part, and a missing one is reported when
    // ensureOpen connects.
    assertEquals("You must provide a driver to connect access.", assertThrows(DriverException.class,
        () -> BaseDialect.forSettings(settings("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:DBQ=" + file)).ensureOpen()).getMessage());
    assertEquals("You must provide a DBQ to connect access.", assertThrows(DriverException.class,
        () -> BaseDialect.forSettings(settings("sun.jdbc.odbc.JdbcOdbcDriver", "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb, *.accdb)}")).ensureOpen()).getMessage());
    String url = "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb, *.accdb)};DBQ=" + file;
    // The first load has a boolean Extra and a Note column. The second script has neither, yet row
    // 3, which never had Extra, reads back false below.
    table("<attr name=\"Extra\" xs:type=\"boolean\"/><attr name=\"Note\" xs:type=\"string\"/>", "1,a,true", "2,b,false");
    select("SELECT * FROM T", "AutoCache", "true", "CacheDriver", "sun.jdbc.odbc.JdbcOdbcDriver", "CacheConnection", url).next();
    table("", "2,b2", "3,c");
    select("SELECT * FROM T", "AutoCache", "true", "CacheDriver", "sun.jdbc.odbc.JdbcOdbcDriver", "CacheConnection", url).next();
    BaseDialect d = BaseDialect.forSettings(settings("sun.jdbc.odbc.JdbcOdbcDriver", url));
    // The catalog and schema names are fixed, and asking for any other schema gives an empty
    // array.
    assertEquals("CData", d.getCatalogs()[0].name);
    assertEquals("Access", d.getSchemas(null)[0].name);
    assertEquals(0, d.getSchemas("Other").length);
    ColumnDescriptor[] columns = d.getColumns(null, null, "T", null);
    assertEquals("Id Name Created", columns[0].getName() + " " + columns[1].getName() + " " + columns[2].getName());
    // The columns come back in declared order, with Id marked as key.
    assertTrue(columns[0].isKey());
    QueryResult rows = d.execute(new QueryRequest(new SqlQuery("SELECT Id, Name, Extra FROM T ORDER BY Id", null, QueryType.SELECT), 1), null, 0);
    StringBuilder s = new StringBuilder();
    while (rows.next()) {
      s.append(rows.getValue(0)).append(rows.getValue(1)).append(rows.getValue(2)).append(';');
    }
    assertEquals("1atrue;2b2false;3cfalse;", s.toString());
    // A timestamp in 1700 is outside the accepted range. With the last argument 0 convertValue
    // throws DataRangeException, and the string form with 1 returns null instead.
    Timestamp old = Timestamp.valueOf("1700-01-01 00:00:00");
    assertEquals("Value [1700-01-01 00:00:00.0] does not fall within the expected range,",
        assertThrows(DataRangeException.class, () -> d.convertValue(old, Types.TIMESTAMP, 0)).getMessage());
    assertNull(d.convertValue("1700-01-01T00:00:00Z", Types.TIMESTAMP, 1));
    // The identity query ignores the insert text and the table, and reads @@Identity under the
    // given column name.
    assertEquals("SELECT @@Identity AS Id", d.getIdentityQuery("Id", null, "INSERT INTO T (Name) VALUES ('d')", "T"));
    d.close();
  }

  @Test
  void dateValueCaster() throws Exception {
    ColumnOptions o = new ColumnOptions();
    // 20:00 UTC on 5 March is the instant used; the default options format it as 2024-03-05.
    java.sql.Date date = new java.sql.Date(java.time.Instant.parse("2024-03-05T20:00:00Z").toEpochMilli());
    assertEquals("2024-03-05", new DateValueCaster().castDateValue(date, o));
    o.format = "dd/MM/yyyy";
    o.timeZone = "Asia/Tokyo";
    // In Asia/Tokyo, at UTC+9, that instant is 05:00 on 6 March, so dd/MM/yyyy gives 06/03/2024.
    assertEquals("06/03/2024", new DateValueCaster().castDateValue(date, o));
    // A String is not a date, so castDateValue throws. The empty parentheses show that no column
    // type is set in o.
    assertEquals("The column type() is not the same as the object type(java.lang.String)",
        assertThrows(DriverException.class, () -> new DateValueCaster().castDateValue("2024", o)).getMessage());
  }
}
