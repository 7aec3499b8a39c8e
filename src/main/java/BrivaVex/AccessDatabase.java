/*
 * Adapts the base dialect to an ODBC connection reached through a "jdbc:odbc:" URL. It reports one
 * fixed catalog and one fixed schema, builds the connection string from the Driver and DBQ
 * properties, and reads table, column and unique-index metadata from the JDBC driver without
 * passing catalog or schema filters. Table copying is done with SELECT INTO on a condition that
 * matches no row, and table updating with an UPDATE over a RIGHT JOIN on the key columns. It also
 * maps JDBC types onto the native type names, turns off the column alterations it cannot perform,
 * and rejects timestamps before year 1753 on conversion.
 */
package BrivaVex;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AccessDatabase extends BaseDialect {
  /**
   * Removed by readConfig before the remaining URL text is parsed into properties.
   */
  private static final String[] URL_PREFIXES = new String[] { "jdbc:odbc:" };

  public AccessDatabase(ConnectionProperties connectionProperties) {
    super(connectionProperties);
  }

  @Override
  public DialectState getDialectState() {
    // Built on the first call only and reused afterwards; only DML and DDL statement types are
    // listed, with "dbq" as the single property name.
    if (dialectState == null) {
      dialectState = new DialectState();
      dialectState.statementTypes = new String[] { "CREATE", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE" };
      dialectState.propertyNames = new String[] { "dbq" };
      dialectState.singleCatalog = true;
    }

    return dialectState;
  }

  @Override
  public Catalog[] getCatalogs() throws Exception {
    ensureOpen();
    log("Invoking getCatalogs()", 5);
    log("Single Catalog:CData", 5);
    return new Catalog[] { new Catalog("CData", null) };
  }

  @Override
  public Schema[] getSchemas(String catalog) throws Exception {
    ensureOpen();
    log(StringUtils.format("Invoking getSchemas({0})", new String[] { catalog }), 5);
    // A null catalog, or "CData" in any case, yields the one schema named by getSchemaName(); any
    // other catalog yields an empty array rather than an error.
    if ((catalog != null) && (!StringUtils.equalsIgnoreCase(catalog, "CData"))) {
      return new Schema[0];
    }
    log(StringUtils.format("Single Schema. Catalog:{0}, Schema:{1}", new String[] { "CData", getSchemaName() }), 5);
    return new Schema[] { new Schema("CData", getSchemaName(), null) };
  }

  @Override
  public ColumnAlteration getColumnAlteration(QueryResult result, QueryNode table, ColumnOptions columnOptions)
    throws Exception
  {
    // Works on a copy, so the caller's options keep their flags after the ones this dialect cannot
    // honour are cleared below.
    columnOptions = columnOptions.copy();
    if (columnOptions.hasFlag(32)) {
      // 0xFFFFFFDF is every bit set except 0x20, so only flag 32 is cleared. Example: flags 0x30
      // become 0x10 here, and the next step clears 0x10 to leave 0. A warning message is recorded
      // instead of the call failing.
      columnOptions.flags = (columnOptions.flags & 0xFFFFFFDF);
      addMessage(2, Messages.ERRORS.getMessage(getLocale()), "The column type alteration is disabled.", new Object[0]);
    }

    if (columnOptions.hasFlag(16)) {
      columnOptions.flags = (columnOptions.flags & 0xFFFFFFEF);
      addMessage(2, Messages.ERRORS.getMessage(getLocale()), "The column size alteration is disabled.", new Object[0]);
    }

    // The rows backup manager is reset to 0 with a message, since the text given says it needs
    // create, drop and rename table.
    if (columnOptions.rowsBackupManager != 0) {
      columnOptions.rowsBackupManager = 0;

      addMessage(2, Messages.ERRORS.getMessage(getLocale()), "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[0]);
    }

    return super.getColumnAlteration(result, table, columnOptions);
  }

  @Override
  public QueryNode copyTable(QueryNode oldTable, QueryNode newTable, boolean createNew, ColumnOptions columnOptions)
    throws Exception
  {
    // The new name, alias and schema are quoted before the node is built, and the quoted node is
    // what the method returns.
    String newTableName = quote(newTable.getName());
    QueryNode newTableNode = QueryNode.builderOf(quote(newTable.getAlias()), quote(newTable.getSchema()), newTableName).build();

    String targetName = qualifiedName(newTableNode);

    String sourceName = qualifiedName(oldTable);
    // With createNew set, an existing target is dropped first. A failed drop is only logged at
    // level 5, and the SELECT INTO below still runs.
    if ((createNew) && (findTables(newTableNode.getAlias(), newTableNode.getSchema(), newTableNode.getName(), null).length > 0)) {
      try {
        String dropSql = StringUtils.format("DROP TABLE {0}", new String[] { targetName });
        execute(new QueryRequest(new SqlParser(dropSql, null, QueryType.UNKNOWN), 1), null, 0);
      }
      catch (Exception e) {
        log(StringUtils.format("Dropping '{0}' table is failed. {1}", new String[] { targetName, StringUtils.stackTrace(e) }), 5);
      }
    }

    // The condition 1=0 matches no row, so the target gets the source's columns but none of its
    // rows.
    String sql = StringUtils.format("SELECT * INTO {0} FROM {1} WHERE 1=0;", new String[] { targetName, sourceName });

    execute(new QueryRequest(new SqlParser(sql, null, QueryType.UNKNOWN), 1), null, 0);

    return newTableNode;
  }

  @Override
  public void updateTable(QueryNode oldTable, QueryNode newTable, ColumnOptions columnOptions)
    throws Exception
  {
    String newTableName = quote(newTable.getName());
    QueryNode newTableNode = QueryNode.builderOf(quote(newTable.getAlias()), quote(newTable.getSchema()), newTableName).build();

    String targetTableName = qualifiedName(newTable);
    String sourceTableName = qualifiedName(oldTable);

    // Column order here sets the positions stored in keyColumnIndexes. Example: columns id, name,
    // price, with only id a key column per KeyChecker, give keyIndexes [0].
    ColumnDescriptor[] targetColumns = getColumns(newTableNode.getAlias(), newTableNode.getSchema(), newTableNode.getName(), null);

    List newColumnNames = new ArrayList();
    List keyColumnIndexes = new ArrayList();
    int index = 0;
    // index always equals i, so each stored index is a position in newColumnNames.
    for (int i = 0; i < targetColumns.length;) {
      ColumnDescriptor columnDescriptor = targetColumns[i];
      newColumnNames.add(columnDescriptor.getName());
      if (KeyChecker.isKeyColumn(columnDescriptor, columnOptions)) {
        keyColumnIndexes.add(Integer.valueOf(index));
      }

      i++; index++;
    }

    int[] keyIndexes = new int[keyColumnIndexes.size()];
    for (int i = 0; i < keyIndexes.length; i++) {
      keyIndexes[i] = ((Integer)keyColumnIndexes.get(i)).intValue();
    }

    String updateSql = buildUpdateSql(targetTableName, sourceTableName, newColumnNames, keyIndexes);

    execute(new QueryRequest(new SqlParser(updateSql, null, QueryType.UNKNOWN), 1), null, 0);
  }

  @Override
  public ColumnDescriptor[] getColumns(String catalog, String schema, String tableName, String columnPattern)
    throws Exception
  {
    ensureOpen();
    log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalog, schema, tableName }), 2);
    // Unique-index column names are gathered first and handed to readColumns together with the
    // column rows. Catalog and schema are not passed to the driver and are only forwarded to
    // readColumns.
    List indexList = getIndexColumns(null, null, tableName);

    ResultSet columns = connection.getMetaData().getColumns(null, null, tableName, null);
    return readColumns(new ResultSetAdapter(columns), indexList, catalog, schema, tableName);
  }

  @Override
  List<String> getIndexColumns(String catalog, String schema, String tableName) throws Exception {
    List indexColumnNames = new ArrayList();
    ResultSet indexes = null;
    try {
      // The unique flag true limits the result to unique indexes. Rows with a null COLUMN_NAME are
      // skipped, and a column that appears in several unique indexes is added once per index.
      indexes = connection.getMetaData().getIndexInfo(null, null, tableName, true, true);
      while (indexes.next()) {
        String columnName = indexes.getString("COLUMN_NAME");
        if (columnName != null)
          indexColumnNames.add(columnName);
      }
    }
    finally {
      // The result set is closed even when reading fails, and an error thrown by close is ignored
      // so it cannot replace the original exception.
      try {
        if (indexes != null)
          indexes.close(); 
      } catch (Exception ex) {}
    }
    return indexColumnNames;
  }

  @Override
  protected TableInfo[] fetchTables(String catalog, String schema, String tablePattern, boolean isTable)
    throws Exception
  {
    // The driver is filtered only by table pattern and by the TABLE or VIEW type; catalog and
    // schema are passed to readTables alone.
    ResultSet resultSet = connection.getMetaData().getTables(null, null, tablePattern, new String[] { isTable ? "TABLE" : "VIEW" });
    ResultSetAdapter rs = new ResultSetAdapter(resultSet);
    return readTables(rs, catalog, schema, isTable);
  }

  @Override
  public String getSchemaName() {
    return "Access";
  }

  @Override
  protected String buildConnectionString(HashMap<String, String> props)
    throws Exception
  {
    StringBuffer buffer = new StringBuffer();
    // The keys are read as exactly "Driver" and "DBQ", and the driver is checked first. Example:
    // Driver=D and DBQ=F give "jdbc:odbc:Driver=D;DBQ=F;", while a missing or empty value for
    // either throws DriverException.
    String driverValue = props.get("Driver");
    if (StringUtils.isEmpty(driverValue)) {
      throw new DriverException("Access", "You must provide a driver to connect access.");
    }

    buffer.append("jdbc:odbc:").append("Driver=").append(driverValue).append(";");
    String value = props.get("DBQ");
    if ((value != null) && (value.length() > 0)) {
      buffer.append("DBQ=").append(value).append(";");
    } else {
      throw new DriverException("Access", "You must provide a DBQ to connect access.");
    }

    return buffer.toString();
  }

  @Override
  protected ColumnDescriptor createExpression(String context, String source, HashMap<String, String> props)
    throws Exception
  {
    return new DelegatingExpression(context, getColumnRef());
  }

  @Override
  protected ConnectionHelper createMapper()
  {
    return new ConnectionHelper(this, false, false);
  }

  @Override
  protected String getCatalogName(ResultSetAdapter databaseMetadata) throws Exception
  {
    return "CData";
  }

  @Override
  protected String readSchemaName(ResultSetAdapter databaseMetadata) throws Exception {
    return getSchemaName();
  }

  @Override
  protected String getIdentityQuery(String identityName, String identityValue, String sql, String targetTable)
    throws Exception
  {
    // The sql and targetTable arguments are not used; the query selects @@Identity under the given
    // column name.
    return StringUtils.format("SELECT @@Identity AS {0}", new String[] { identityName });
  }

  @Override
  protected int normalizeType(int clientType)
  {
    switch (clientType) {
    default:
      return clientType;
    }
  }

  @Override
  public Object convertValue(Object source, int targetType, int errorMode)
    throws Exception
  {
    if (source == null) {
      return null;
    }
    // Only Timestamp sources get the range check. The calendar is cleared and then set from the
    // epoch milliseconds, so the year is read in the default time zone.
    if ((source instanceof Timestamp)) {
      Calendar sourceCalendar = Calendar.getInstance();
      sourceCalendar.clear();
      sourceCalendar.setTimeInMillis(((Timestamp)source).getTime());

      // Timestamps before the year 1753 are out of range
      if (sourceCalendar.get(Calendar.YEAR) < 1753) {
        // Bit 0x1 of errorMode turns an out-of-range value into null. Example: a year 1700
        // timestamp gives null for errorMode 1 and throws DataRangeException for errorMode 0.
        if ((errorMode & 0x1) > 0) {
          return null;
        }
        throw new DataRangeException(MessageFormatter.format("Value [{0}] does not fall within the expected range,", source.toString()));
      }

    }

    return super.convertValue(source, targetType, errorMode);
  }

  /**
   * Left empty, so statements are executed without extra configuration.
   */
  @Override
  public void configureStatement(Statement stmt, int statementMode)
    throws Exception
  {
  }

  @Override
  public ColumnRef getColumnRef()
  {
    // Identifiers are wrapped by the "[%s]" pattern, for example price becomes [price], and "?" is
    // the parameter marker.
    return new ColumnRef("[%s]", "?", false, true, false, false, false);
  }

  @Override
  protected StatementExecutor getExecutor() {
    return super.getExecutor();
  }

  @Override
  protected int mapType(int nativeType)
  {
    // NUMERIC maps to DECIMAL, BIT to BOOLEAN and REAL to FLOAT; every other type falls through to
    // the base mapping.
    if (Types.NUMERIC == nativeType) {
      return Types.DECIMAL;
    }
    if (Types.BIT == nativeType) {
      return Types.BOOLEAN;
    }
    if (Types.REAL == nativeType)
    {
      return Types.FLOAT;
    }
    return super.mapType(nativeType);
  }

  @Override
  protected Vector buildTypeInfo()
  {
    // Several JDBC types share one native name: VARCHAR and CHAR each get VARCHAR with precision
    // 255 and then LONGTEXT, BINARY and VARBINARY map to LONGBINARY, BIGINT and INTEGER to LONG,
    // and DATE, TIME and TIMESTAMP to DATETIME. Precision 2147483647 is Integer.MAX_VALUE.
    Vector typeList = new Vector();

    SqlTypeInfo rec = new SqlTypeInfo();
    rec.typeName = "VARCHAR";
    rec.sqlType = Types.VARCHAR;
    rec.precision = 255;
    rec.nativeTypeName = "VARCHAR";
    rec.createParams = null;
    rec.sqlTypeName = "VARCHAR";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "LONGTEXT";
    rec.sqlType = Types.VARCHAR;
    rec.precision = 2147483647;
    rec.nativeTypeName = "LONGTEXT";
    rec.createParams = null;
    rec.sqlTypeName = "VARCHAR";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "VARCHAR";
    rec.sqlType = Types.CHAR;
    rec.precision = 255;
    rec.nativeTypeName = "VARCHAR";
    rec.createParams = null;
    rec.sqlTypeName = "CHAR";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "LONGTEXT";
    // This is the only entry that sets mappedType, pointing the long CHAR entry at VARCHAR.
    rec.mappedType = Types.VARCHAR;
    rec.sqlType = Types.CHAR;
    rec.precision = 2147483647;
    rec.nativeTypeName = "LONGTEXT";
    rec.createParams = null;
    rec.sqlTypeName = "CHAR";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "BIT";
    rec.sqlType = Types.BOOLEAN;
    rec.precision = 1;
    rec.nativeTypeName = "BIT";
    rec.createParams = null;
    rec.sqlTypeName = "BIT";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "LONGBINARY";
    rec.sqlType = Types.BINARY;
    rec.precision = 2147483647;
    rec.nativeTypeName = "LONGBINARY";
    rec.createParams = null;
    rec.sqlTypeName = "BINARY";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "LONGBINARY";
    rec.sqlType = Types.VARBINARY;
    rec.precision = 2147483647;
    rec.nativeTypeName = "LONGBINARY";
    rec.createParams = null;
    rec.sqlTypeName = "VARBINARY";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "LONG";
    rec.sqlType = Types.BIGINT;
    rec.precision = 19;
    rec.nativeTypeName = "LONG";
    rec.createParams = null;
    rec.sqlTypeName = "BIGINT";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "LONG";
    rec.sqlType = Types.INTEGER;
    rec.precision = 19;
    rec.nativeTypeName = "LONG";
    rec.createParams = null;
    rec.sqlTypeName = "INTEGER";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "SHORT";
    rec.sqlType = Types.SMALLINT;
    rec.precision = 5;
    rec.nativeTypeName = "SHORT";
    rec.createParams = null;
    rec.sqlTypeName = "SMALLINT";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "SINGLE";
    rec.sqlType = Types.FLOAT;
    rec.precision = 24;
    rec.nativeTypeName = "SINGLE";
    rec.createParams = null;
    rec.sqlTypeName = "FLOAT";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "DOUBLE";
    rec.sqlType = Types.DOUBLE;
    rec.precision = 53;
    rec.nativeTypeName = "DOUBLE";
    rec.createParams = null;
    rec.sqlTypeName = "DOUBLE";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "CURRENCY";
    rec.sqlType = Types.DECIMAL;
    rec.precision = 53;
    rec.nativeTypeName = "CURRENCY";
    rec.createParams = null;
    rec.sqlTypeName = "DECIMAL";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "DATETIME";
    rec.sqlType = Types.DATE;
    rec.precision = 8;
    rec.nativeTypeName = "DATETIME";
    rec.createParams = null;
    rec.sqlTypeName = "DATE";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "DATETIME";
    rec.sqlType = Types.TIME;
    rec.precision = 8;
    rec.nativeTypeName = "DATETIME";
    rec.createParams = null;
    rec.sqlTypeName = "TIME";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    rec = new SqlTypeInfo();
    rec.typeName = "DATETIME";
    rec.sqlType = Types.TIMESTAMP;
    rec.precision = 8;
    rec.nativeTypeName = "DATETIME";
    rec.createParams = null;
    rec.sqlTypeName = "TIMESTAMP";
    rec.nullable = true;
    rec.searchable = true;
    rec.literalPrefix = null;
    rec.literalSuffix = null;
    typeList.add(rec);

    return typeList;
  }

  @Override
  protected Hashtable readConfig(String inputUrl) throws Exception
  {
    // The "jdbc:odbc:" prefix is removed before parsing, so only the text after it is turned into
    // the property table.
    inputUrl = stripPrefix(inputUrl, URL_PREFIXES);
    return HttpUtils.parse(inputUrl);
  }

  @Override
  protected Object readValue(ResultSet rs, int columnNo, int type)
    throws Exception
  {
    Object value = null;
    switch (type) {
    case Types.TIMESTAMP:
      // Timestamps are read through the overload that takes this.calendar; other types use the
      // base reader.
      value = readValue(rs, columnNo, this.calendar);
      break;
    default:
      value = super.readValue(rs, columnNo, type);
    }

    return value;
  }

  // Builds an UPDATE of A from B joined on the key columns, setting every column of A from B.
  private String buildUpdateSql(String targetTableName, String sourceTableName, List<String> newColumnNames, int[] keyIndexes)
  {
    StringBuilder joinCondition = new StringBuilder();
    StringBuilder setList = new StringBuilder();
    StringBuilder columnList = new StringBuilder();
    StringBuilder valueList = new StringBuilder();
    int i = 0;
    while (i < newColumnNames.size()) {
      String newColumnName = newColumnNames.get(i);
      if (columnList.length() > 0) {
        columnList.append(",");
      }
      columnList.append(quoteIdentifier(newColumnName));

      for (int j = 0; j < keyIndexes.length; j++) {
        if (keyIndexes[j] == i) {
          if (joinCondition.length() > 0) {
            joinCondition.append(" AND ");
          }
          // Key columns go into the join condition and also into the SET list below. Example:
          // columns id and name with keyIndexes [0] give ON (A.id=B.id) SET
          // A.id=B.id,A.name=B.name, with each name passed through quoteIdentifier. With no key
          // indexes the text is ON ().
          joinCondition.append("A.").append(quoteIdentifier(newColumnName)).append("=B.").append(quoteIdentifier(newColumnName));
        }

      }

      if (setList.length() > 0) {
        setList.append(",");
      }
      setList.append("A.").append(quoteIdentifier(newColumnName)).append("=B.").append(quoteIdentifier(newColumnName));

      if (valueList.length() > 0) {
        valueList.append(",");
      }
      valueList.append("B.").append(quoteIdentifier(newColumnName));

      i++;
    }

    return "UPDATE " + targetTableName + " AS A RIGHT JOIN " + sourceTableName + " AS B ON (" + joinCondition.toString() + ")" + (setList.length() > 0 ? new StringBuilder(" SET ").append(setList.toString()).toString() : "");
  }

  public static boolean isOdbcDriver(String driverClassName) {
    // Returns true only for a non-empty class name that contains either substring, ignoring case.
    return (!StringUtils.isEmpty(driverClassName)) && ((StringUtils.containsIgnoreCase(driverClassName, "sqlite")) || (StringUtils.containsIgnoreCase(driverClassName, "sun.jdbc.odbc.JdbcOdbcDriver")));
  }
}
