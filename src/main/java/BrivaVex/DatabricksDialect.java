/*
 * Adapts the generic SQL dialect to Databricks: it decides during initialization whether a
 * timestamp type without time zone is offered, builds the column type table to match, and rewrites
 * some generated statements. initialize sets supportsNtz from the HTTP path or the server version
 * before it builds the type table. The version is fetched once with a SELECT VERSION() query and
 * then cached. translate strips temporary modifiers from table statements and wraps added columns
 * in COLUMN (...), and it passes every other command to the base dialect. applyColumnOptions turns
 * off data type and size changes before the base class alters columns.
 */
package BrivaVex;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class DatabricksDialect extends BaseDialect
{
  /**
   * Whether the TIMESTAMP_NTZ type is offered; it stays false until initialize runs, and
   * buildTypeInfo reads it.
   */
  private boolean supportsNtz = false;

  public DatabricksDialect(ConnectionProperties connection)
  {
    super(connection);
  }

  @Override
  protected void initialize(boolean mapvars) throws Exception
  {
    super.initialize(mapvars);
    // This must be set before the type table is built on the next line, because buildTypeInfo adds
    // the TIMESTAMP_NTZ entry only when the flag is true.
    supportsNtz = usesNewApi();
    dataTypes = buildTypeInfo();
  }

  @Override
  public DialectState createState()
  {
    // Stores the new state in the inherited state field as well as returning it, and marks it as a
    // custom dialect.
    state = super.createState();
    state.customDialect = true;
    return state;
  }

  @Override
  public String translate(AbstractDatabaseObject command) throws Exception
  {
    if (command instanceof TableStatement)
    {
      TableStatement ts = (TableStatement)command;
      // TEMP and TEMPORARY, in any case, are blanked on the passed statement itself, so the
      // generated table SQL has no temporary modifier.
      String type = ts.getModifier();
      if (StringUtils.equalsIgnoreCase(type, "TEMP") || StringUtils.equalsIgnoreCase(type, "TEMPORARY"))
        ts.setModifier("");
      SqlQuery sql = new SqlQuery(command);
      if (queryProcessor != null)
        queryProcessor.process(sql);
      // Table statements skip the base dialect and are rendered by a translator bound to the
      // statement's table and to this dialect's environment.
      QueryContext context = new QueryContext(environment);
      context.setTable(command.getTable());
      SqlTranslator trans = SqlTranslator.create(context);
      trans.setEnvironment(environment);
      return trans.toSql(command);
    }
    else if (command instanceof AlterStatement)
    {
      AlterStatement st = (AlterStatement)command;
      if (st.getAction().getType() == AlterType.ADD_COLUMN)
      {
        String s = super.translate(st);
        // The upper-case copy is used only to find the keyword; the slices come from the original
        // string, so identifier case is kept.
        String up = s.toUpperCase();
        // Databricks expects the added columns as "ADD COLUMN (...)"
        if (up.indexOf(" ADD ") > 0)
        {
          // Example: in 'ALTER TABLE t ADD c INT' the text ' ADD ' starts at index 13, so ndx + 5
          // = 18 points just past 'ADD ', which gives 'ALTER TABLE t ADD COLUMN (c INT)'. Without
          // the keyword the command falls through to the plain base translation below.
          int ndx = up.indexOf(" ADD ");
          return s.substring(0, ndx + 5) + "COLUMN (" + s.substring(ndx + 5) + ")";
        }
      }
    }
    return super.translate(command);
  }

  private boolean usesNewApi() throws Exception
  {
    // If the configured HTTP path contains 'endpoints' or 'warehouses', the method returns true
    // without querying the server.
    String path = getProperties().get("httppath");
    if (!StringUtils.isNullOrEmpty(path))
    {
      if (path.contains("endpoints"))
        return true;
      if (path.contains("warehouses"))
        return true;
    }
    // Otherwise the server version decides: 3.4 or higher yields true, for example 3.4 or 4.0.
    // Version 3.3 yields false, and so does a null version after a failed query.
    DatabricksVersion ver = getVersion();
    if (ver != null && (ver.major > 3 || (ver.major == 3 && ver.minor >= 4)))
      return true;
    return false;
  }

  public static boolean isDatabricksDriver(String cls)
  {
    // True for the short name 'databricks' or for the full driver class name, compared with
    // StringUtils.sameText; null or empty input gives false.
    return !StringUtils.isNullOrEmpty(cls) && (StringUtils.sameText(cls, "databricks") || StringUtils.sameText(cls, "cdata.jdbc.databricks.DatabricksDriver"));
  }

  @Override
  protected Vector buildTypeInfo() throws SQLException
  {
    // Builds one SqlTypeInfo per supported type in a fixed order. In each entry, createFormat is
    // the DDL text and mappedTypeName is the name the type is reported under.
    Vector mapping = new Vector();
    SqlTypeInfo info = new SqlTypeInfo();
    info.typeName = "VARCHAR";
    info.sqlType = Types.VARCHAR;
    info.columnSize = 0x7FFFFFFF;
    info.createFormat = "VARCHAR";
    info.createParams = "length";
    info.mappedTypeName = "VARCHAR";
    info.caseInsensitive = false;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    // STRING is reported as CHAR, with VARCHAR as its base type; the entry above stays the
    // preferred VARCHAR mapping.
    info.typeName = "STRING";
    info.baseSqlType = Types.VARCHAR;
    info.sqlType = Types.CHAR;
    info.columnSize = 0x7FFFFFFF;
    info.createFormat = "CHAR";
    info.createParams = "length";
    info.mappedTypeName = "CHAR";
    info.caseInsensitive = false;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "BIT";
    info.sqlType = Types.BOOLEAN;
    info.columnSize = 1;
    info.createFormat = "BIT";
    info.createParams = null;
    info.mappedTypeName = "BIT";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "BINARY";
    info.sqlType = Types.BINARY;
    info.columnSize = 0x7FFFFFFF;
    info.createFormat = "BINARY";
    info.createParams = null;
    info.mappedTypeName = "BINARY";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    // A second BINARY entry lets VARBINARY columns also map to BINARY when tables are created.
    info.typeName = "BINARY";
    info.sqlType = Types.VARBINARY;
    info.columnSize = 0x7FFFFFFF;
    info.createFormat = "BINARY";
    info.createParams = null;
    info.mappedTypeName = "VARBINARY";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "BIGINT";
    info.sqlType = Types.BIGINT;
    info.columnSize = 19;
    info.createFormat = "BIGINT";
    info.createParams = null;
    info.mappedTypeName = "BIGINT";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "INTEGER";
    info.sqlType = Types.INTEGER;
    info.columnSize = 10;
    info.createFormat = "INTEGER";
    info.createParams = null;
    info.mappedTypeName = "INTEGER";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "SMALLINT";
    info.sqlType = Types.SMALLINT;
    info.columnSize = 5;
    info.createFormat = "SMALLINT";
    info.createParams = null;
    info.mappedTypeName = "SMALLINT";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "FLOAT";
    info.sqlType = Types.FLOAT;
    info.columnSize = 24;
    info.createFormat = "FLOAT";
    info.createParams = null;
    info.mappedTypeName = "FLOAT";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "DOUBLE";
    info.sqlType = Types.DOUBLE;
    info.columnSize = 53;
    info.createFormat = "DOUBLE";
    info.createParams = null;
    info.mappedTypeName = "DOUBLE";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "DECIMAL";
    info.sqlType = Types.DECIMAL;
    info.columnSize = 38;
    // The {0} and {1} placeholders take precision and scale; when none are given, 38 and 0 are
    // used.
    info.createFormat = "DECIMAL({0},{1})";
    info.createParams = "precision, scale";
    info.mappedTypeName = "DECIMAL";
    info.caseInsensitive = true;
    info.preferred = false;
    info.maxPrecision = "38";
    info.maxScale = "0";
    info.defaultPrecision = "38";
    info.defaultScale = "0";
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "DATE";
    info.sqlType = Types.DATE;
    info.columnSize = 3;
    info.createFormat = "DATE";
    info.createParams = null;
    info.mappedTypeName = "DATE";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "TIME";
    info.sqlType = Types.TIME;
    info.columnSize = 5;
    info.createFormat = "TIME";
    info.createParams = null;
    info.mappedTypeName = "TIME";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    info = new SqlTypeInfo();
    info.typeName = "TIMESTAMP";
    // Plain TIMESTAMP is reported under the name TIMESTAMP_TZ and keeps Types.TIMESTAMP as its
    // base type.
    info.sqlType = 132184;
    info.baseSqlType = Types.TIMESTAMP;
    info.columnSize = 8;
    info.createFormat = "TIMESTAMP";
    info.createParams = null;
    info.mappedTypeName = "TIMESTAMP_TZ";
    info.caseInsensitive = true;
    info.preferred = true;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    // A TIMESTAMP_NTZ entry is added only when supportsNtz is set; it is reported under the plain
    // TIMESTAMP name with Types.TIMESTAMP.
    if (supportsNtz)
    {
      info = new SqlTypeInfo();
      info.typeName = "TIMESTAMP_NTZ";
      info.sqlType = Types.TIMESTAMP;
      info.baseSqlType = Types.TIMESTAMP;
      info.columnSize = 8;
      info.createFormat = "TIMESTAMP_NTZ";
      info.createParams = null;
      info.mappedTypeName = "TIMESTAMP";
      info.caseInsensitive = true;
      info.preferred = true;
      info.maxPrecision = null;
      info.maxScale = null;
      mapping.add(info);
    }
    info = new SqlTypeInfo();
    info.typeName = "UUID";
    info.sqlType = 66647;
    info.columnSize = 16;
    info.createFormat = "UUID";
    info.createParams = null;
    info.mappedTypeName = "UUID";
    info.caseInsensitive = false;
    info.preferred = false;
    info.maxPrecision = null;
    info.maxScale = null;
    mapping.add(info);
    return mapping;
  }

  @Override
  public DatabricksVersion getVersion() throws Exception
  {
    // The version is cached lazily, but a null result from queryVersion leaves the field null, so
    // the next call queries the server again.
    if (serverVersion == null)
      serverVersion = queryVersion();
    return serverVersion;
  }

  private DatabricksVersion queryVersion() throws DriverException
  {
    JdbcStatement cmd = null;
    QueryResult result = null;
    try
    {
      // Expects one row whose first column holds the version text.
      cmd = prepare(new QueryRequest(SqlQuery.parse("SELECT VERSION();"), 1));
      result = execute(cmd, null, 0);
      if (result.next())
      {
        String str = (String)result.getValue(0);
        log(5, "Current server version: {0}", new Object[] {str});
        // Only the first five characters are split on dots, so '3.4.1' gives major 3 and minor 4.
        // A value shorter than five characters throws, and the catch below logs it before null is
        // returned.
        String[] arr = StringUtils.split(str.substring(0, 5), '.');
        return new DatabricksVersion(StringUtils.toInt(arr[0]), StringUtils.toInt(arr[1]));
      }
    }
    catch (Exception e)
    {
      // Failures are logged and swallowed; they end, like an empty result, in the null return
      // below.
      log(2, "Getting Databricks version is failed. error: {0}", new Object[] {StringUtils.errorMessage(e)});
    }
    finally
    {
      // The result and the statement are released in finally whatever happened. Errors while
      // closing are ignored so they cannot replace the return value.
      if (result != null)
      {
        try
        {
          result.close();
        }
        catch (Exception exception) {}
      }
      if (cmd != null)
      {
        try
        {
          cmd.dispose();
        }
        catch (Exception exception) {}
      }
    }
    return null;
  }

  @Override
  public ColumnAlteration applyColumnOptions(QueryResult result, QueryNode updateNode, ColumnOptions options) throws Exception
  {
    // Works on a copy, so the caller's options keep their flags.
    ColumnOptions defopt = options.copy();
    if (defopt.hasOperation(1))
    {
      // When operation 1 is requested, flag 0x20 (data type change) and flag 0x10 (size change)
      // are each cleared with a warning, as the log texts state.
      if (defopt.hasFlag(32))
      {
        defopt.flags &= ~0x20;
        logWithSource(2, Messages.columnAlteration.localize(getLocale()), "The column data type alteration is disabled.", new Object[0]);
      }
      if (defopt.hasFlag(16))
      {
        defopt.flags &= ~0x10;
        logWithSource(2, Messages.columnAlteration.localize(getLocale()), "The column size alteration is disabled.", new Object[0]);
      }
    }
    // A mode of 0 with listed items is raised to mode 1 before the base class applies the options.
    if (defopt.mode == 0)
    {
      if (defopt.items != null && defopt.items.length > 0)
        defopt.mode = 1;
    }
    return super.applyColumnOptions(result, updateNode, defopt);
  }
}
