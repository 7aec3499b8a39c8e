package BrivaVex;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * A cache database (CacheDriver, CacheConnection) reached through JDBC, with the plain behaviour the dialects
 * change: connect, read catalogs, schemas, tables and columns from the metadata, create a table for a result's
 * columns and alter it when columns are added, load rows, copy a table's structure and update a table from
 * another, translate statement trees to SQL, map JDBC types and convert values.
 * Some steps hand on to the next, so a dialect changes the part it needs: state getOptions > getDialectState >
 * createState; writing rows select > applyColumnOptions > getColumnAlteration; temporary copy createTempTable > copyTable.
 */
public class BaseDialect implements DatabaseSession {
  protected ConnectionProperties connectionProperties;
  protected java.sql.Connection connection;
  protected java.sql.Connection jdbcConnection;
  protected DialectState dialectState, state, capabilities, configuration, settings, config;
  protected Vector dataTypes;
  protected DatabricksVersion serverVersion;
  /** What the translator writes statements for: this dialect. */
  protected BaseDialect environment = this;
  /** Changes a CREATE TABLE before it is written, when set; nothing sets one yet. */
  protected QueryProcessor queryProcessor;
  /** The calendar timestamps are read in; null: the JVM's. */
  protected Calendar calendar;
  private ConnectionProperties properties = new ConnectionProperties(null);
  private String identifierQuote = "\"";

  public interface QueryProcessor {
    void process(SqlQuery query) throws Exception;
  }

  public BaseDialect(ConnectionProperties connectionProperties) {
    this.connectionProperties = connectionProperties;
  }

  // ---- the cache properties of a connection

  /** The dialect that CacheDriver or else CacheConnection names, else the plain base. */
  public static BaseDialect forSettings(ConnectionProperties settings) {
    String driver = settings.get("CacheDriver");
    String url = settings.get("CacheConnection");
    for (int i = 0; i < 2; i++) {
      String name = i == 0 ? driver : url;
      if (i == 0 && DatabricksDialect.isDatabricksDriver(name)) return new DatabricksDialect(settings);
      if (GoogleBigQueryDialect.acceptsUrl(name)) return new GoogleBigQueryDialect(settings);
      if (DynamicsCrmDialect.acceptsUrl(name)) return new DynamicsCrmDialect(settings);
      if (Dynamics365Dialect.isDynamics365Url(name)) return new Dynamics365Dialect(settings);
      if (CsvDialect.isCsv(name)) return new CsvDialect(settings);
      if (CdsDialect.isCdsConnection(name)) return new CdsDialect(settings);
      if (i == 0 && AccessDatabase.isOdbcDriver(name)) return new AccessDatabase(settings);
    }
    return new BaseDialect(settings);
  }

  public static boolean isOffline(ConnectionProperties settings) {
    return StringUtils.toBoolean(settings.get("Offline"), false);
  }

  /** With AutoCache (and not Offline): writes a table's rows to the cache table of its name, created or altered to fit. */
  public static void autoCache(ConnectionProperties settings, Table table, Vector<ResultRow> rows) throws Exception {
    if (!StringUtils.toBoolean(settings.get("AutoCache"), false) || isOffline(settings)) {
      return;
    }
    BaseDialect dialect = forSettings(settings);
    try {
      ColumnAlteration done = dialect.select(ClientQueryProcessor.toResult(table.getColumns(), rows),
          QueryNode.newBuilder(table.getName()).build(), new ColumnOptions());
      if (done.error != null) {
        throw new DriverException("Cache", "Caching the rows of " + table.getName() + " failed: " + StringUtils.errorMessage(done.error), done.error);
      }
    } finally {
      dialect.close();
    }
  }

  /**
   * Offline: the rows of the cache table of the table's name that the statement's WHERE keeps (filtered by the
   * cache database, on the columns the cache table holds).
   */
  public static Vector<ResultRow> readCache(ConnectionProperties settings, Table table, SelectStatement statement) throws Exception {
    BaseDialect dialect = forSettings(settings);
    try {
      TableInfo[] found = dialect.findTables(null, null, table.getName(), null);
      if (found.length == 0) {
        throw new DriverException("Cache", "The table " + table.getName() + " is not in the cache database.");
      }
      SelectStatement read = new SelectStatement(null);
      read.getColumns().add(new Identifier("*"));
      read.setTable(QueryNode.newBuilder(found[0].name).as(statement.getTable().getTableName()).build());
      read.setKeyInfo(heldOnly(statement.getKeyInfo(), dialect.getColumns(found[0].catalog, found[0].schema, found[0].name, null)));
      QueryResult result = dialect.execute(new QueryRequest(new SqlQuery(read), 1), null, 0);
      Vector<ResultRow> rows = new Vector<ResultRow>();
      while (result.next()) {
        ResultRow row = new ResultRow();
        for (int i = 0; i < result.getColumns().length; i++) {
          Object v = result.getValue(i);
          row.set(result.getColumns()[i].getName(), v == null ? null : v instanceof java.sql.Timestamp
              ? ((java.sql.Timestamp) v).toInstant().toString() : v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString());
        }
        rows.add(row);
      }
      return rows;
    } finally {
      dialect.close();
    }
  }

  /** The conditions of a WHERE whose columns the cache table holds (the ANDed others are left out); null if none. */
  private static Condition heldOnly(Condition c, ColumnDescriptor[] held) {
    if (c instanceof CompoundCondition) {
      CompoundCondition cc = (CompoundCondition) c;
      Condition left = heldOnly(cc.getLeft(), held);
      Condition right = heldOnly(cc.getRight(), held);
      if (left == cc.getLeft() && right == cc.getRight()) {
        return c;
      }
      return cc.getOperator() != LogicalOperator.And ? null : left == null ? right : right == null ? left : new CompoundCondition(left, LogicalOperator.And, right);
    }
    String name = c instanceof ComparisonCondition ? ((ComparisonCondition) c).getLeftColumnName() : null;
    if (name == null) {
      return c;
    }
    for (ColumnDescriptor column : held) {
      if (column.getName().equalsIgnoreCase(name)) {
        return c;
      }
    }
    return null;
  }

  // ---- connecting

  public void ensureOpen() throws Exception {
    if (connection == null) {
      open();
    }
  }

  protected void open() throws Exception {
    String url = connectionProperties.get("CacheConnection");
    if (StringUtils.isEmpty(url)) {
      throw new DriverException("Cache", "Set CacheConnection to the connection string of the cache database.");
    }
    Hashtable config = readConfig(url);
    properties = new ConnectionProperties(null);
    for (Object key : config.keySet()) {
      properties.set((String) key, config.get(key));
    }
    String connectionString = buildConnectionString(new HashMap<String, String>(config));
    String driver = connectionProperties.get("CacheDriver");
    try {
      if (!StringUtils.isEmpty(driver)) {
        Class.forName(driver);
      }
    } catch (ClassNotFoundException ex) {
      // a short name (databricks, csv, CDS) chooses the dialect; a driver registered for the URL connects
    }
    log(StringUtils.format("Connecting to the cache database with {0}", getClass().getSimpleName()), 3);
    connection = jdbcConnection = DriverManager.getConnection(connectionString);
    String quote = connection.getMetaData().getIdentifierQuoteString();
    identifierQuote = quote == null || quote.trim().isEmpty() ? "" : quote.trim();
    initialize(false);
  }

  public void close() {
    try {
      if (connection != null) {
        connection.close();
      }
    } catch (SQLException ex) {
      log("Closing the cache database failed: " + ex.getMessage(), 2);
    }
    connection = jdbcConnection = null;
  }

  /** The properties of the connection string of the cache database. */
  public ConnectionProperties getProperties() {
    return properties;
  }

  /** The properties of a connection string: name=value pairs after the jdbc:name: prefix. */
  protected Hashtable readConfig(String url) throws Exception {
    return HttpUtils.parse(url.replaceFirst("(?i)^jdbc:[^:]*:", ""));
  }

  /** The URL to connect with: CacheConnection as given. */
  protected String buildConnectionString(HashMap<String, String> props) throws Exception {
    return connectionProperties.get("CacheConnection");
  }

  protected String stripPrefix(String url, String[] prefixes) {
    for (String p : prefixes) {
      if (url.regionMatches(true, 0, p, 0, p.length())) {
        return url.substring(p.length());
      }
    }
    return url;
  }

  /** Set-up after connecting: nothing in the plain base. */
  protected void initialize(boolean init) throws Exception {
  }

  public DatabricksVersion getVersion() throws Exception {
    if (serverVersion == null) {
      ensureOpen();
      DatabaseMetaData md = connection.getMetaData();
      serverVersion = new DatabricksVersion(md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion());
    }
    return serverVersion;
  }

  // ---- name, state, logging

  /** The database product's name. */
  public String getProviderName() {
    try {
      return connection.getMetaData().getDatabaseProductName();
    } catch (Exception ex) {
      return getClass().getSimpleName();
    }
  }

  public DialectState getOptions() {
    return getDialectState();
  }

  public DialectState getDialectState() {
    if (dialectState == null) {
      dialectState = createState();
    }
    return dialectState;
  }

  public DialectState createState() {
    return new DialectState();
  }

  /** Refuses a changing statement the database does not take (getOptions: statementTypes, blockedStatements). */
  void checkStatement(String kind) throws DriverException {
    DialectState s = getOptions();
    if (!kind.equals("SELECT") && ((s.statementTypes != null && !java.util.Arrays.asList(s.statementTypes).contains(kind))
        || (s.limitStatements && s.blockedStatements != null && java.util.Arrays.asList(s.blockedStatements).contains(kind)))) {
      throw new DriverException("Cache", StringUtils.format("The {0} statement is not allowed by the {1} cache database.", kind, getProviderName()));
    }
  }

  public Locale getLocale() {
    return Locale.getDefault();
  }

  /** Logs through the connection's logger: levels 1-2 as info, 3 as debug, above as verbose. */
  public void log(String message, int level) {
    StatementContext context = connectionProperties.getContext();
    if (context != null) {
      context.getLogger().logMessage(level <= 2 ? "info" : level == 3 ? "debug" : "verbose", message);
    }
  }

  public void log(int level, String pattern, Object[] args) {
    log(StringUtils.format(pattern, args), level);
  }

  public void addMessage(int level, String source, String pattern, Object[] args) {
    log(level, source + ": " + pattern, args);
  }

  public void logWithSource(int level, String source, String pattern, Object[] args) {
    addMessage(level, source, pattern, args);
  }

  // ---- metadata

  public Catalog[] getCatalogs() throws Exception {
    ensureOpen();
    Vector<Catalog> list = new Vector<Catalog>();
    ResultSetAdapter rs = new ResultSetAdapter(connection.getMetaData().getCatalogs());
    while (rs.next()) {
      list.add(new Catalog(rs.getString("TABLE_CAT"), null));
    }
    rs.close();
    return list.toArray(new Catalog[0]);
  }

  public Schema[] getSchemas(String catalog) throws Exception {
    ensureOpen();
    Vector<Schema> list = new Vector<Schema>();
    ResultSetAdapter rs = new ResultSetAdapter(connection.getMetaData().getSchemas(catalog, null));
    while (rs.next()) {
      list.add(new Schema(rs.getString("TABLE_CATALOG"), readSchemaName(rs), null));
    }
    rs.close();
    return list.toArray(new Schema[0]);
  }

  /** The schema new tables go to. */
  public String getSchemaName() {
    try {
      ensureOpen();
      return connection.getSchema();
    } catch (Exception ex) {
      return null;
    }
  }

  protected String getCatalogName(ResultSetAdapter databaseMetadata) throws Exception {
    return databaseMetadata.getString("TABLE_CAT");
  }

  protected String readSchemaName(ResultSetAdapter databaseMetadata) throws Exception {
    return databaseMetadata.getString("TABLE_SCHEM");
  }

  /** The tables (types null or with "TABLE") and views (with "VIEW") of that name, without case; names may be quoted. */
  public TableInfo[] findTables(String catalog, String schema, String name, String[] types) throws Exception {
    ensureOpen();
    Vector<TableInfo> list = new Vector<TableInfo>();
    for (boolean isTable : new boolean[] { true, false }) {
      if (types == null || java.util.Arrays.asList(types).contains(isTable ? "TABLE" : "VIEW")) {
        for (TableInfo t : fetchTables(null, null, null, isTable)) {
          if (t.name.equalsIgnoreCase(unquote(name)) && (schema == null || unquote(schema).equalsIgnoreCase(t.schema))
              && (catalog == null || unquote(catalog).equalsIgnoreCase(t.catalog))) {
            list.add(t);
          }
        }
      }
    }
    return list.toArray(new TableInfo[0]);
  }

  protected TableInfo[] fetchTables(String catalog, String schema, String tablePattern, boolean isTable) throws Exception {
    return readTables(new ResultSetAdapter(connection.getMetaData().getTables(catalog, schema, tablePattern, null)), catalog, schema, isTable);
  }

  /** The tables (or views) of a getTables result; system tables are left out. */
  protected TableInfo[] readTables(ResultSetAdapter rs, String catalog, String schema, boolean isTable) throws Exception {
    Vector<TableInfo> list = new Vector<TableInfo>();
    while (rs.next()) {
      String type = StringUtils.defaultIfEmpty(rs.getString("TABLE_TYPE"), "TABLE").toUpperCase();
      if (!type.contains("SYSTEM") && type.contains("VIEW") != isTable) {
        list.add(new TableInfo(getCatalogName(rs), readSchemaName(rs), rs.getString("TABLE_NAME"), isTable ? "TABLE" : "VIEW"));
      }
    }
    rs.close();
    return list.toArray(new TableInfo[0]);
  }

  public ColumnDescriptor[] getColumns(String catalog, String schema, String tableName, String columnPattern) throws Exception {
    ensureOpen();
    TableInfo[] found = findTables(catalog, schema, tableName, null);
    if (found.length == 0) {
      return new ColumnDescriptor[0];
    }
    TableInfo t = found[0];
    List<String> keys = getIndexColumns(t.catalog, t.schema, t.name);
    return readColumns(new ResultSetAdapter(connection.getMetaData().getColumns(t.catalog, t.schema, t.name, columnPattern)), keys, catalog, schema, t.name);
  }

  /** The key columns of a table: its primary key. */
  List<String> getIndexColumns(String catalog, String schema, String tableName) throws Exception {
    List<String> names = new ArrayList<String>();
    ResultSetAdapter rs = new ResultSetAdapter(connection.getMetaData().getPrimaryKeys(catalog, schema, tableName));
    while (rs.next()) {
      names.add(rs.getString("COLUMN_NAME"));
    }
    rs.close();
    return names;
  }

  /** The columns of a getColumns result for that table: xs:type from the mapped type, columnsize, key from the index columns. */
  protected ColumnDescriptor[] readColumns(ResultSetAdapter rs, List indexList, String catalog, String schema, String tableName) throws Exception {
    Vector<ColumnDescriptor> list = new Vector<ColumnDescriptor>();
    while (rs.next()) {
      String name = rs.getString("COLUMN_NAME");
      if (tableName == null || tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
        ResultRow attrs = new ResultRow();
        attrs.set("xs:type", xsType(mapType(StringUtils.toInt(rs.getString("DATA_TYPE")))));
        attrs.set("columnsize", rs.getString("COLUMN_SIZE"));
        for (Object key : indexList) {
          if (name.equalsIgnoreCase((String) key)) {
            attrs.set("key", "true");
          }
        }
        list.add(new ColumnDescriptor(name, attrs));
      }
    }
    rs.close();
    return list.toArray(new ColumnDescriptor[0]);
  }

  // ---- names

  /** How names and parameters are written: the database's identifier quote, "?" markers. */
  public ColumnRef getColumnRef() {
    return new ColumnRef(identifierQuote + "%s" + identifierQuote, "?", true, true, true, false, false);
  }

  public WordList getReservedWords() {
    ReservedWordList words = new ReservedWordList();
    words.addAll(ParserUtils.RESERVED);
    try {
      words.addAll(connection.getMetaData().getSQLKeywords().split(","));
    } catch (Exception ex) {
      // without a connection: the SQL words only
    }
    return words;
  }

  /** The name as the database takes it: in the name format where it is not a plain word or is reserved. */
  public String quote(String name) {
    String[] ends = getColumnRef().getNameFormat().split("%s", -1);
    if (name == null || name.matches("[A-Za-z_][A-Za-z0-9_]*") && !getReservedWords().contains(name)
        || (name.startsWith(ends[0]) && name.endsWith(ends[1]) && name.length() > ends[0].length() + ends[1].length() && ends[0].length() > 0)) {
      return name;
    }
    return String.format(getColumnRef().getNameFormat(), name);
  }

  public String quoteIdentifier(String name) {
    return quote(name);
  }

  public String normalizeIdentifier(String name) {
    return quote(name);
  }

  String unquote(String name) {
    String[] ends = getColumnRef().getNameFormat().split("%s", -1);
    return name != null && ends[0].length() > 0 && name.startsWith(ends[0]) && name.endsWith(ends[1]) && name.length() > 1
        ? name.substring(ends[0].length(), name.length() - ends[1].length()) : name;
  }

  /** Writes table names; the plain base writes catalog, schema and name. */
  protected ConnectionHelper createMapper() {
    return new ConnectionHelper(this, true, true);
  }

  public String qualifiedName(QueryNode table) {
    return createMapper().qualify(table);
  }

  public String formatTableName(QueryNode table) {
    return qualifiedName(table);
  }

  /** A column of the database by name alone, with its default traits; declared for AccessDatabase, no job calls it. */
  protected ColumnDescriptor createExpression(String context, String source, HashMap<String, String> props) throws Exception {
    return new DelegatingExpression(context, getColumnRef());
  }

  /** The query that gives the identity an INSERT made: the plain base knows none. Declared for AccessDatabase; no job calls it. */
  protected String getIdentityQuery(String identityName, String identityValue, String sql, String targetTable) throws Exception {
    throw new DriverException("Cache", "The " + getProviderName() + " cache database has no identity query.");
  }

  // ---- types

  public Vector getTypes() throws SQLException {
    if (dataTypes == null) {
      dataTypes = buildTypeInfo();
    }
    return dataTypes;
  }

  /** The types of the database's metadata; lengths go in ({0}), precision and scale in ({0},{1}). */
  protected Vector buildTypeInfo() throws SQLException {
    Vector list = new Vector();
    ResultSet rs = connection.getMetaData().getTypeInfo();
    while (rs.next()) {
      SqlTypeInfo t = new SqlTypeInfo();
      t.typeName = rs.getString("TYPE_NAME");
      t.sqlType = rs.getInt("DATA_TYPE");
      t.precision = rs.getInt("PRECISION");
      t.createParams = rs.getString("CREATE_PARAMS");
      String params = StringUtils.defaultIfEmpty(t.createParams, "").toLowerCase();
      t.createFormat = t.typeName + (params.contains("precision") && params.contains("scale") ? "({0},{1})" : params.contains("length") ? "({0})" : "");
      list.add(t);
    }
    rs.close();
    return list;
  }

  /** A client type as this database's types go: the plain base keeps it. */
  protected int normalizeType(int clientType) {
    return clientType;
  }

  protected int mapType(int nativeType) {
    return nativeType;
  }

  /**
   * The type of the list for a JDBC type: the first of that type that fits the size, else of that base type.
   * DECIMAL and NUMERIC are one type.
   */
  public SqlTypeInfo findType(int sqlType, int size) throws SQLException {
    for (boolean base : new boolean[] { false, true }) {
      SqlTypeInfo first = null;
      for (Object o : getTypes()) {
        SqlTypeInfo t = (SqlTypeInfo) o;
        int type = base ? t.getBaseType() : t.getType();
        if (type == sqlType || (isDecimal(type) && isDecimal(sqlType))) {
          if (t.getSize() <= 0 || t.getSize() >= size) {
            return t;
          }
          first = first == null ? t : first;
        }
      }
      if (first != null) {
        return first;
      }
    }
    return null;
  }

  private static boolean isDecimal(int type) {
    return type == Types.DECIMAL || type == Types.NUMERIC;
  }

  public String getColumnType(ColumnDescriptor column) throws Exception {
    ensureOpen();
    SqlTypeInfo t = findType(mapType(normalizeType(column.getDataType())), column.getColumnSize());
    t = t == null ? findType(Types.VARCHAR, column.getColumnSize()) : t;
    if (t == null) {
      throw new DriverException("Cache", "The cache database has no type for the column " + column.getName() + ".");
    }
    return t.getCreateText(column.getColumnSize(), column.getAttribute("scale"));
  }

  static String xsType(int type) {
    switch (type) {
      case Types.BOOLEAN: case Types.BIT: return "boolean";
      case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return "int";
      case Types.BIGINT: return "long";
      case Types.DOUBLE: case Types.FLOAT: return "double";
      case Types.REAL: return "float";
      case Types.DECIMAL: case Types.NUMERIC: return "decimal";
      case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return "datetime";
      case Types.DATE: return "date";
      case Types.TIME: return "time";
      default: return "string";
    }
  }

  // ---- values

  /**
   * A value as a column of the target type takes it: text is parsed (numbers, booleans, dates and times);
   * other values stay. Bit 1 of the error mode: a value that can't be converted becomes null.
   */
  public Object convertValue(Object source, int targetType, int errorMode) throws Exception {
    if (!(source instanceof String)) {
      return source;
    }
    String s = ((String) source).trim();
    try {
      if (s.isEmpty() && !xsType(targetType).equals("string")) {
        return null;
      }
      switch (targetType) {
        case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
          return convertValue(DateFormatter.parse(s).toTimestamp(), targetType, errorMode);
        case Types.DATE: return java.sql.Date.valueOf(DateFormatter.parse(s).getDateTime().toLocalDate());
        case Types.BOOLEAN: case Types.BIT: return Boolean.valueOf(StringUtils.toBoolean(s, false));
        case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.valueOf(s);
        case Types.BIGINT: return Long.valueOf(s);
        case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return Double.valueOf(s);
        case Types.DECIMAL: case Types.NUMERIC: return new BigDecimal(s);
        default: return source;
      }
    } catch (Exception ex) {
      if ((errorMode & 0x1) > 0) {
        return null;
      }
      throw ex;
    }
  }

  void setParameter(PreparedStatement ps, int index, Object value, int type, int errorMode) throws Exception {
    Object v = convertValue(value, type, errorMode);
    if (v == null) {
      ps.setNull(index, type);
    } else {
      ps.setObject(index, v);
    }
  }

  protected Object readValue(ResultSet rs, int columnNo, int type) throws Exception {
    return type == Types.TIMESTAMP ? readValue(rs, columnNo, calendar) : rs.getObject(columnNo);
  }

  protected Object readValue(ResultSet rs, int columnNo, Calendar calendar) throws Exception {
    return calendar == null ? rs.getTimestamp(columnNo) : rs.getTimestamp(columnNo, calendar);
  }

  // ---- statements

  /** Sets a statement up before it runs: a timeout in seconds when above 0. */
  public void configureStatement(Statement stmt, int statementMode) throws Exception {
    if (statementMode > 0) {
      stmt.setQueryTimeout(statementMode);
    }
  }

  /** A statement tree as the database's SQL. */
  public String translate(AbstractDatabaseObject command) throws Exception {
    QueryContext context = new QueryContext(environment);
    context.setTable(command.getTable());
    return SqlTranslator.create(context).toSql(command);
  }

  public JdbcStatement prepare(QueryRequest request) throws Exception {
    return new JdbcStatement(request);
  }

  public void open(JdbcStatement statement) throws Exception {
    open(statement, 0);
  }

  private void open(JdbcStatement statement, int mode) throws Exception {
    if (statement.getHandle() == null) {
      ensureOpen();
      SqlQuery query = statement.getRequest().getQuery();
      String sql = query.getStatement() != null ? translate(query.getStatement()) : query.toString();
      String kind = sql.trim().split("[\\s(]+", 2)[0].toUpperCase();
      checkStatement(kind);
      log(5, "Cache statement: {0}", new Object[] { sql });
      PreparedStatement ps = connection.prepareStatement(sql);
      configureStatement(ps, mode);
      statement.setHandle(ps);
    }
  }

  /** Runs the statement; the value of each @name or ? parameter is converted to the type the database gives it. */
  public QueryResult execute(JdbcStatement statement, ParameterList parameters, int options) throws Exception {
    open(statement);
    PreparedStatement ps = (PreparedStatement) statement.getHandle();
    SqlQuery query = statement.getRequest().getQuery();
    if (query.getStatement() != null) {
      CloneableList<ValueExpression> names = query.getParameters();
      for (int i = 0; i < names.size(); i++) {
        NamedParameter p = parameters == null ? null : parameters.find(names.get(i).getName().equals("?") ? "?" + (i + 1) : names.get(i).getName());
        int type;
        try {
          type = ps.getParameterMetaData().getParameterType(i + 1);
        } catch (SQLException ex) {
          type = Types.VARCHAR;
        }
        setParameter(ps, i + 1, p == null ? null : p.value, type, options);
      }
    }
    if (!ps.execute()) {
      return new QueryResult(ps.getUpdateCount());
    }
    ResultSet rs = ps.getResultSet();
    ResultSetMetaData md = rs.getMetaData();
    ColumnDescriptor[] columns = new ColumnDescriptor[md.getColumnCount()];
    for (int i = 0; i < columns.length; i++) {
      ResultRow attrs = new ResultRow();
      attrs.set("xs:type", xsType(mapType(md.getColumnType(i + 1))));
      columns[i] = new ColumnDescriptor(md.getColumnLabel(i + 1), attrs);
    }
    QueryResult result = new QueryResult(columns);
    while (rs.next()) {
      Object[] row = new Object[columns.length];
      for (int i = 0; i < row.length; i++) {
        row[i] = readValue(rs, i + 1, md.getColumnType(i + 1));
      }
      result.addRow(row);
    }
    rs.close();
    return result;
  }

  public QueryResult execute(QueryRequest request, ExecutionOptions options, int flags) throws Exception {
    JdbcStatement statement = prepare(request);
    try {
      open(statement, options == null ? 0 : options.mode);
      return execute(statement, null, flags);
    } finally {
      statement.dispose();
    }
  }

  public QueryResult executeQuery(QueryRequest request, ExecutionOptions options, int flags) throws Exception {
    return execute(request, options, flags);
  }

  private void run(String sql) throws Exception {
    execute(new QueryRequest(new SqlQuery(sql, null, QueryType.UNKNOWN), 1), null, 0);
  }

  // ---- tables

  /** Drops the table: with DROP TABLE IF EXISTS where the database has it, else when the table is found. */
  public void dropTable(QueryNode table) throws Exception {
    if (getOptions().supportsDropTableIfExists) {
      run("DROP TABLE IF EXISTS " + qualifiedName(table));
    } else if (findTables(table.getAlias(), table.getSchema(), table.getName(), null).length > 0) {
      run("DROP TABLE " + qualifiedName(table));
    }
  }

  public QueryNode createTempTable(QueryNode srcNode, QueryNode specNode, boolean dropIfExists, ColumnOptions options) throws Exception {
    return copyTable(srcNode, specNode, dropIfExists, options);
  }

  /** Makes an empty table newTable with the columns of oldTable (dropping newTable first with createNew). */
  public QueryNode copyTable(QueryNode oldTable, QueryNode newTable, boolean createNew, ColumnOptions columnOptions) throws Exception {
    QueryNode target = QueryNode.builderOf(quote(newTable.getAlias()), quote(newTable.getSchema()), quote(newTable.getName())).build();
    if (createNew) {
      dropTable(target);
    }
    run(getOptions().supportsCreateTableLike ? "CREATE TABLE " + qualifiedName(target) + " LIKE " + qualifiedName(oldTable)
        : "CREATE TABLE " + qualifiedName(target) + " AS SELECT * FROM " + qualifiedName(oldTable) + " WHERE 1=0");
    return target;
  }

  /** Writes the rows of oldTable to newTable: rows with the same keys are updated, the others inserted. */
  public void updateTable(QueryNode oldTable, QueryNode newTable, ColumnOptions columnOptions) throws Exception {
    StringBuilder on = new StringBuilder();
    StringBuilder set = new StringBuilder();
    StringBuilder names = new StringBuilder();
    StringBuilder values = new StringBuilder();
    for (ColumnDescriptor c : getColumns(newTable.getAlias(), newTable.getSchema(), newTable.getName(), null)) {
      String n = quote(c.getName());
      if (KeyChecker.isKeyColumn(c, columnOptions)) {
        on.append(on.length() > 0 ? " AND " : "").append("A.").append(n).append(" = B.").append(n);
      } else {
        set.append(set.length() > 0 ? ", " : "").append(n).append(" = B.").append(n);
      }
      names.append(names.length() > 0 ? ", " : "").append(n);
      values.append(values.length() > 0 ? ", " : "").append("B.").append(n);
    }
    run("MERGE INTO " + qualifiedName(newTable) + " A USING " + qualifiedName(oldTable) + " B ON (" + on + ")"
        + (set.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + set : "")
        + " WHEN NOT MATCHED THEN INSERT (" + names + ") VALUES (" + values + ")");
  }

  protected StatementExecutor getExecutor() {
    return new ExecutorImpl(this);
  }

  public ColumnAlteration select(QueryResult result, QueryNode table, ColumnOptions options) throws Exception {
    return applyColumnOptions(result, table, options);
  }

  public ColumnAlteration applyColumnOptions(QueryResult result, QueryNode table, ColumnOptions options) throws Exception {
    return getColumnAlteration(result, table, options);
  }

  /**
   * Writes a result's rows to the table: creates it for the result's columns, or adds the columns it lacks
   * (and, with operation 1, widens them with flag 16 or changes their type with flag 32); then with key
   * columns updates and inserts the rows through a temporary copy, without keys replaces the rows.
   */
  public ColumnAlteration getColumnAlteration(QueryResult result, QueryNode table, ColumnOptions options) throws Exception {
    ensureOpen();
    result = mergeKeys(result, options);
    ColumnDescriptor[] existing = getColumns(table.getAlias(), table.getSchema(), table.getName(), null);
    if (existing.length == 0) {
      TableHelper.createTable(this, table, result.getColumns(), null, null, options);
      return load(result, table, options);
    }
    boolean keyed = false;
    for (ColumnDescriptor c : result.getColumns()) {
      ColumnDescriptor e = null;
      for (ColumnDescriptor x : existing) {
        e = x.getName().equalsIgnoreCase(c.getName()) ? x : e;
      }
      if (e == null) {
        TableHelper.run(this, new AlterStatement(table, AlterType.ADD_COLUMN, c.getName(), getColumnType(c)));
      } else if (options.hasOperation(1) && ((options.hasFlag(32) && !c.getTypeName().equals(e.getTypeName()))
          || (options.hasFlag(16) && c.getDataType() == Types.VARCHAR && c.getColumnSize() > e.getColumnSize()))) {
        TableHelper.run(this, new AlterStatement(table, AlterType.ALTER_COLUMN, c.getName(), getColumnType(c)));
      }
      keyed |= e != null && KeyChecker.isKeyColumn(e, options);
    }
    if (!keyed) {
      // the rows are deleted in the load's transaction, so a failed load keeps them
      if (options.useTransaction) {
        connection.setAutoCommit(false);
      }
      run("DELETE FROM " + qualifiedName(table));
      return load(result, table, options);
    }
    QueryNode temp = createTempTable(table, QueryNode.builderOf(table.getAlias(), table.getSchema(), table.getName() + "_temp").build(), true, options);
    try {
      ColumnAlteration done = load(result, temp, options);
      updateTable(temp, table, options);
      return done;
    } finally {
      dropTable(temp);
    }
  }

  /** The result with the rows of one key merged as a cached row is: the later row updates the earlier one. */
  private static QueryResult mergeKeys(QueryResult result, ColumnOptions options) {
    ColumnDescriptor[] columns = result.getColumns();
    List<Integer> keys = new ArrayList<Integer>();
    for (int i = 0; i < columns.length; i++) {
      if (KeyChecker.isKeyColumn(columns[i], options)) {
        keys.add(i);
      }
    }
    Map<String, Object[]> rows = new java.util.LinkedHashMap<String, Object[]>();
    for (Object[] row : result.getRows()) {
      StringBuilder key = new StringBuilder();
      for (int i : keys) {
        key.append(row[i]).append('\u0000');
      }
      rows.put(key.toString(), row);
    }
    if (keys.isEmpty() || rows.size() == result.getRows().size()) {
      return result;
    }
    QueryResult merged = new QueryResult(columns);
    for (Object[] row : rows.values()) {
      merged.addRow(row);
    }
    return merged;
  }

  /** Loads the rows with the executor, in one transaction unless the options say not. */
  private ColumnAlteration load(QueryResult result, QueryNode table, ColumnOptions options) throws Exception {
    if (options.useTransaction) {
      connection.setAutoCommit(false);
    }
    try {
      ColumnAlteration done = getExecutor().execute(result, table, options);
      if (options.useTransaction) {
        connection.commit();
      }
      return done;
    } catch (Exception ex) {
      if (options.useTransaction) {
        connection.rollback();
      }
      throw ex;
    } finally {
      if (options.useTransaction) {
        connection.setAutoCommit(true);
      }
    }
  }
}
