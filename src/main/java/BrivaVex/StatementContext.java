package BrivaVex;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The engine of one connection: finds its tables, views and procedures (built in, or .rsd/.rsb files of the
 * Location folder), runs statements through their scripts and the driver's operations, applies on the
 * client what the source does not, and logs through TwitterAdsLogger.
 */
public class StatementContext implements StatementRunner, Connector {

  private ConnectionSettings settings;
  private TwitterAdsLogger logger;
  private Vector<Table> tables = null;
  private SessionContext session = new SessionContext();
  private ApiConnection apiConnection = new ApiConnection();

  public StatementContext(ConnectionSettings settings) {
    this.settings = settings;
    // The logger and the settings both get this context before any statement runs.
    this.logger = new TwitterAdsLogger(this);
    settings.setContext(this);
  }

  public ConnectionSettings getSettings() {
    return settings;
  }

  public TwitterAdsLogger getLogger() {
    return logger;
  }

  /** Values kept for the life of the connection (the account found for it, ...). */
  public SessionContext getSession() {
    return session;
  }

  public ApiConnection getApiConnection() {
    return apiConnection;
  }

  public void logMessage(int category, String message) {
    // The category is not used; every message is logged at "info".
    logger.logMessage("info", message);
  }

  // ---- tables, views and procedures

  /** The tables, views and procedures of the connection; the Location folder's scripts come before the built-in ones of the same name. */
  public synchronized Vector<Table> getTables() throws DriverException {
    // The list loads once. Being synchronized, concurrent first calls load only once;
    // clearMetadataCache makes the next call reload it.
    if (tables == null) {
      tables = loadTables();
    }
    return tables;
  }

  /** Drops what is kept of the scripts; they are read again when next needed. */
  public synchronized void clearMetadataCache() {
    tables = null;
  }

  private Vector<Table> loadTables() throws DriverException {
    Vector<Table> list = new Vector<Table>();
    String location = settings.get("Location");
    // A missing Location, or one that is not a folder, gives no files and only built-in entries.
    File[] files = location == null ? null : new File(location).listFiles();
    if (files != null) {
      // Sorting fixes the load order from one run to the next.
      Arrays.sort(files);
      for (File f : files) {
        String name = f.getName();
        // The extension test ignores case; any other file is skipped, and the name loses its
        // four-character extension.
        String type = name.toLowerCase().endsWith(".rsd") ? "TABLE" : name.toLowerCase().endsWith(".rsb") ? "PROCEDURE" : null;
        if (type != null && f.isFile()) {
          String script = LogUtils.readFile(null, f.getPath());
          // This first Table is built only to read the script's description.
          Table t = new Table(name.substring(0, name.length() - 4), type, null, script, f.getPath());
          list.add(new Table(t.getName(), type, t.getInfo().get("description"), script, f.getPath()));
        }
      }
    }
    TwitterAdsSchema schema = TwitterAdsSchema.getDefault();
    for (String[] info : schema.getTableInfo()) {
      ResultRow attrs = new ResultRow();
      // info[0] is the type, followed by name/value pairs; an odd last element is ignored.
      for (int i = 1; i + 1 < info.length; i += 2) {
        attrs.set(info[i], info[i + 1]);
      }
      // A built-in entry is added only when no Location script has its name, ignoring case.
      if (find(list, attrs.get("title")) == null) {
        list.add(new Table(attrs.get("title"), info[0], attrs.get("description"), schema.getDefinition(attrs.get("title") + ".rsd"), attrs.get("title") + ".rsd"));
      }
    }
    String[] names = schema.getDefinitionNames();
    Arrays.sort(names);
    for (String definition : names) {
      // Only names ending in upper-case ".RSB" count; the title comes from the script's info, not
      // from the file name.
      if (definition.endsWith(".RSB")) {
        Table t = new Table(definition, "PROCEDURE", null, schema.getDefinition(definition), definition);
        String title = t.getInfo().get("title");
        if (find(list, title) == null) {
          list.add(new Table(title, "PROCEDURE", t.getInfo().get("description"), schema.getDefinition(definition), title + ".rsb"));
        }
      }
    }
    return list;
  }

  private static Table find(Vector<Table> list, String name) {
    for (Table t : list) {
      // Names are compared ignoring case; a null name matches nothing.
      if (t.getName().equalsIgnoreCase(name)) {
        return t;
      }
    }
    return null;
  }

  /** The table, view or procedure of that name, or a built-in system table (Sys_Connect, Sys_Indexes); null if none. */
  public Table findTable(String name) throws DriverException {
    Table t = find(getTables(), name);
    if (t == null) {
      // System tables are not in the list; a new Table is built on each lookup.
      String script = TwitterAdsSchema.getDefault().getDefinition(name + ".rsd");
      t = script == null ? null : new Table(name, "TABLE", null, script, name + ".rsd");
    }
    return t;
  }

  private Table requireTable(String name) throws DriverException {
    Table t = findTable(name);
    if (t == null) {
      throw new DriverException("SQL", "The table or procedure '" + name + "' does not exist.");
    }
    return t;
  }

  // ---- operations

  /** The driver's operation of that name, or null (a script file then). */
  public RequestListener getOperation(String name) {
    if (name.equalsIgnoreCase(LogConfig.loggerName)) {
      return new LogFileWriter(settings);
    }
    if (name.equalsIgnoreCase("twitteradsadoExecuteOperation")) {
      return new TwitterAdsTable();
    }
    if (name.equalsIgnoreCase("coreListIndexes") || name.equalsIgnoreCase("coreClearMetadataCache") || name.equalsIgnoreCase("coreInstallLicense")) {
      return new CoreOperation(name, this);
    }
    return null;
  }

  /**
   * An operation name with no operation does nothing.
   */
  public void invoke(String operation, LogEntry input, TableHandler handler) {
    RequestListener op = getOperation(operation);
    try {
      if (op != null) {
        op.execute(new OperationContext(input, new ResultRow(), objects(null), handler));
      }
    } catch (DriverException ex) {
      // a failing log writer must not fail the statement it logs
    }
  }

  private Hashtable<String, Object> objects(SqlParser query) {
    Hashtable<String, Object> objects = new Hashtable<String, Object>();
    objects.put("connection", settings);
    if (query != null) {
      // The key is set only when there is a query, since a Hashtable takes no null values.
      objects.put("query", query);
    }
    return objects;
  }

  /** Runs a table's or procedure's script for the statement; gives the rows it pushes. */
  public Vector<ResultRow> runScript(Table table, String method, ResultRow input, SqlParser query) throws DriverException {
    final Vector<ResultRow> rows = new Vector<ResultRow>();
    // Rows are kept in the order the script pushes them.
    table.getSource().run(method, input, objects(query), row -> rows.add(row));
    return rows;
  }

  /** Runs an operation for a command statement; its rows go to the command's row set. */
  public void executeListener(OperationContext connection, RequestListener listener, Hashtable options) throws DriverException {
    connection.execute(listener, ResultRow.copyOf(connection.getInputRow(), true), ((ConnectionWrapper) connection).getCommand(), new ResultRow());
  }

  /** Runs a table's script with the command's inputs; its rows go to the command's row set. */
  public void executeTable(OperationContext connection, Table table, Hashtable options) throws DriverException {
    for (ResultRow row : runScript(table, "GET", ResultRow.copyOf(connection.getInputRow(), true), null)) {
      ((ConnectionWrapper) connection).getCommand().processRow(row);
    }
  }

  // ---- statements

  public boolean isQueryPassThrough() throws DriverException {
    String other = settings.get("Other");
    // Pass-through is read only from the Other setting; without it, it is off.
    return !SettingsUtil.isEmpty(other) && SettingsUtil.toBoolean(ConfigParser.parse(other).get("QueryPassThrough"), false);
  }

  /**
   * Gets the connection's tokens when it must obtain them (UseAppOnlyAuthentication, or InitiateOAuth other
   * than OFF, without an OAuthAccessToken) through OAuthRequestListener.
   */
  private void authenticate() throws DriverException {
    boolean appOnly = SettingsUtil.toBoolean(settings.get("UseAppOnlyAuthentication"), false);
    // Nothing is done when an access token exists, or when the connection is not app-only and
    // InitiateOAuth is empty or OFF.
    if (!SettingsUtil.isEmpty(ConnectionSettings.getAccessToken(settings))
        || (!appOnly && SettingsUtil.defaultIfEmpty(settings.get("InitiateOAuth"), "OFF").equalsIgnoreCase("OFF"))) {
      return;
    }
    ResultRow input = new ResultRow();
    input.set("oauth_client_id", settings.get("OAuthClientId"));
    input.set("oauth_client_secret", settings.get("OAuthClientSecret"));
    input.set("use_app_only_authentication", String.valueOf(appOnly));
    input.set("authmode", "APP");
    input.set("callbackurl", settings.get("CallbackURL"));
    input.set("oauthverifier", settings.get("OAuthVerifier"));
    HttpUtils.applyProperties(input, settings);
    Vector<ResultRow> rows = new Vector<ResultRow>();
    // The listener must push at least one row; the first row's tokens are stored on the settings.
    new OAuthRequestListener().execute(new OperationContext(input, new ResultRow(), objects(null), rows::add));
    settings.set("OAuthAccessToken", rows.get(0).get("access_token"));
    settings.set("OAuthAccessTokenSecret", rows.get(0).get("secret_key"));
  }

  /** Parses and runs one statement. */
  public QueryResult executeSql(String sql, ParameterList parameters, int maxRows) throws Exception {
    logger.logMessage("info", "Executing query: " + sql);
    // Parsing comes before authentication, so a syntax error fails without a token request.
    SqlQuery query = (SqlQuery) SqlQuery.parse(sql);
    authenticate();
    // EXPLAIN takes precedence over pass-through.
    BaseStatement statement = query.getExplain() != null ? new ExplainStatement() : isQueryPassThrough() ? new PassThroughStatement() : new BaseStatement();
    return statement.setup(this, query, parameters, maxRows).execute();
  }

  public QueryResult execute(JdbcStatement statement, ParameterList parameters, int options) throws Exception {
    SqlQuery query = statement.getRequest().getQuery();
    if (query.getExplain() != null && query.getExplain().getQuery() != null) {
      query = query.getExplain().getQuery(); // EXPLAIN passed through: the source runs the statement it explains
    }
    // Parameters are bound before the tree is read.
    BaseStatement.bind(query, parameters);
    AbstractDatabaseObject tree = query.getStatement();
    if (tree instanceof SelectStatement) {
      return select(query, (SelectStatement) tree, statement.getRequest().isPassThrough(), statement.getPlan());
    }
    // A temporary-table INSERT stays in the connection and never reaches a script.
    if (tree instanceof InsertStatement && ApiConnection.isTemporary(tree.getTable().getName())) {
      return insertTemporary((InsertStatement) tree);
    }
    // INSERT maps to POST, UPDATE to MERGE and DELETE to DELETE; EXEC has no method.
    String method = tree instanceof InsertStatement ? "POST" : tree instanceof UpdateStatement ? "MERGE" : tree instanceof DeleteStatement ? "DELETE" : null;
    if (method == null && !(tree instanceof ExecStatement)) {
      throw new DriverException("SQL", "The statement is not supported by this driver: " + query);
    }
    Table table = requireTable(tree.getTable().getName());
    ResultRow input = ClientQueryProcessor.inputsOf(tree);
    // Defaults are applied after the statement's inputs, so they only fill what is unset.
    applyDefaults(table, input);
    if (tree instanceof ExecStatement) {
      ColumnDescriptor[] outputs = table.getOutputs();
      // EXEC returns the procedure's outputs, or its columns when it declares none.
      return ClientQueryProcessor.toResult(outputs.length > 0 ? outputs : table.getColumns(), runScript(table, null, input, query));
    }
    // The count read before the script is dropped. The count read after is compared with the sum
    // of @affectedrows, and the larger is returned: a sum of 0 with a count of 3 gives 3.
    apiConnection.takeAppliedCount();
    int affected = 0;
    for (ResultRow row : runScript(table, method, input, query)) {
      // A missing or non-numeric value counts 0.
      affected += StringUtils.toInt(row.get("@affectedrows"), 0);
    }
    return new QueryResult(Math.max(affected, apiConnection.takeAppliedCount()));
  }

  /** Gives the inputs the rsb:info default of those the statement does not set. */
  private static void applyDefaults(Table table, ResultRow input) throws DriverException {
    for (ColumnDescriptor c : table.getInputs()) {
      // A default applies only when the statement gives the input no value.
      if (input.getCount(c.getName()) == 0 && c.getAttribute("default") != null) {
        input.set(c.getName(), c.getAttribute("default"));
      }
    }
  }

  /** INSERT INTO Name#TEMP: keeps the rows in the connection for a later batch statement. */
  private QueryResult insertTemporary(InsertStatement insert) {
    int count = 0;
    for (Expression[] values : insert.getValueLists()) {
      ResultRow row = new ResultRow();
      // Values beyond the named columns are dropped, and without a column list the row stays
      // empty.
      for (int i = 0; i < values.length && i < insert.createColumnList().size(); i++) {
        row.set(insert.createColumnList().get(i).getName(), ClientQueryProcessor.valueOf(values[i]));
      }
      apiConnection.insert(insert.getTable().getName(), row);
      count++;
    }
    return new QueryResult(count);
  }

  /** Runs a table's script, and again for each next page its rows name (rows@next), until there is none. */
  private Vector<ResultRow> readPages(Table table, ResultRow input, SqlParser query) throws DriverException {
    Vector<ResultRow> all = new Vector<ResultRow>();
    String previous = null;
    while (true) {
      Vector<ResultRow> rows = runScript(table, "GET", input, query);
      all.addAll(rows);
      // The next page is named by the last row; the cursor is the text before the first '|', so
      // "abc|2" gives "abc".
      String next = rows.isEmpty() ? null : rows.lastElement().get("rows@next");
      String cursor = next == null ? null : SettingsUtil.split(next, "|")[0];
      // Stopping on a repeated cursor ends the loop when a source keeps returning the same page.
      if (SettingsUtil.isEmpty(cursor) || cursor.equals(previous)) {
        return all;
      }
      previous = cursor;
      // The full value, not only the cursor, is passed back, and it is written into the caller's
      // input row.
      input.set("rows@next", next);
    }
  }

  /**
   * A SELECT (or the set operation of two): the rows of the table's script, or of a temporary table, with on
   * the client what the source did not do. A filter the source needs and the query does not give (an input
   * with other:default and other:filtername) is given its default.
   */
  private QueryResult select(SqlQuery query, SelectStatement statement, boolean passThrough, Vector<String[]> plan) throws Exception {
    if (statement instanceof CompositeNode) {
      CompositeNode union = (CompositeNode) statement;
      // Each side runs as its own query; they are combined on the client, then the composite's
      // ORDER BY applies.
      QueryResult first = select(new SqlQuery(union.getPrimary()), union.getPrimary(), passThrough, plan);
      QueryResult second = select(new SqlQuery(union.getSecondary()), union.getSecondary(), passThrough, plan);
      if (plan != null) {
        // The plan row is added after both sides, so it follows their entries.
        plan.add(new String[] { "CLIENT", union.getOperator().name().replace('_', ' '), "of the two results" });
      }
      return ClientQueryProcessor.combine(first, second, union.getOperator(), union.getFilters());
    }
    String name = statement.getTable().getName();
    if (ApiConnection.isTemporary(name)) {
      ApiRecord record = apiConnection.findRecord(statement.getTable());
      ColumnDescriptor[] columns = new ColumnDescriptor[record.getColumns().length];
      Vector<ResultRow> rows = new Vector<ResultRow>();
      for (int i = 0; i < columns.length; i++) {
        columns[i] = new ColumnDescriptor(record.getColumns()[i], null);
      }
      while (record.next()) {
        ResultRow row = new ResultRow();
        for (int i = 0; i < columns.length; i++) {
          row.set(columns[i].getName(), record.getValue(i));
        }
        rows.add(row);
      }
      // A temporary table has no inputs, so all filtering happens on the client.
      return new ClientQueryProcessor(columns, new ColumnDescriptor[0], plan).process(statement, rows);
    }
    Table table = requireTable(name);
    // The condition is added to the tree before inputsOf reads it, so the default becomes an
    // input.
    for (ColumnDescriptor c : table.getInputs()) {
      if (c.getAttribute("other:default") != null && c.getAttribute("other:filtername") != null
          && ConfigParser.findCriteriaValue(statement.getKeyInfo(), c.getName()) == null) {
        statement.addKeyInfo(new ComparisonCondition(new Identifier(c.getName()), ComparisonOperator.EQUAL,
            new ValueExpression(SystemType.STRING, c.getAttribute("other:default"))));
      }
    }
    ResultRow input = ClientQueryProcessor.inputsOf(statement);
    applyDefaults(table, input);
    // Offline reads the cache database instead of paging the source.
    Vector<ResultRow> rows = BaseDialect.isOffline(settings) ? BaseDialect.readCache(settings, table, statement) : readPages(table, input, query);
    BaseDialect.autoCache(settings, table, rows); // Offline reads the cache database, AutoCache writes to it
    ClientQueryProcessor processor = new ClientQueryProcessor(table.getColumns(), table.getInputs(), plan);
    // Pass-through returns the script's rows without client-side filtering.
    return passThrough ? ClientQueryProcessor.toResult(table.getColumns(), rows) : processor.process(statement, rows);
  }
}
