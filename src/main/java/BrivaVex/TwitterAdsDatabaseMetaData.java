/*
 * Answers JDBC metadata calls from the tables, views and procedures that the connection's
 * StatementContext holds, under one fixed catalog and schema. Each listing method declares its
 * columns through result() and types(), narrows the context's tables with tables() (which applies
 * inScope and like), adds one Object[] per row in the declared column order and wraps the result
 * in a TwitterAdsResultSet. Column, key and parameter listings compile each matching table's
 * script through Table.getSource, and ConnectionHelper turns a DriverException from that into an
 * SQLException. The other DatabaseMetaData members either throw SQLFeatureNotSupportedException or
 * return fixed values.
 */
package BrivaVex;

import java.sql.*;
import java.util.Collections;
import java.util.Vector;

/**
 * The driver's metadata: tables, views and procedures of the connection's scripts, their columns,
 * parameters and keys. Catalog "CData", schema "TwitterAds".
 */
public class TwitterAdsDatabaseMetaData implements DatabaseMetaData {

  /**
   * Written into the catalog cell of each listed row; inScope compares a caller's catalog to it
   * without case, so "cdata" matches too.
   */
  static final String CATALOG = "CData";
  /**
   * Written into each row's schema cell; unlike the catalog, callers pass a schema as a search
   * pattern, so "Twitter%" also selects it.
   */
  static final String SCHEMA = "TwitterAds";

  /**
   * Handed back unchanged by getConnection.
   */
  private java.sql.Connection connection;
  /**
   * Source of the table list (getTables) and of the connection settings read by
   * getDatabaseProductVersion; it is asked again on each call, so the listings follow whatever
   * tables it holds at that time.
   */
  private StatementContext context;
  /**
   * Handed back by getURL.
   */
  private String url;

  public TwitterAdsDatabaseMetaData(java.sql.Connection connection, StatementContext context, String url) {
    this.connection = connection;
    this.context = context;
    this.url = url;
  }

  /**
   * Returns the exception rather than throwing it, so callers write "throw unsupported()" and the
   * compiler sees the method end there.
   */
  private static SQLException unsupported() {
    return new SQLFeatureNotSupportedException();
  }

  /** A result with the given columns; types are xs: type names. */
  private static QueryResult result(String[] names, String[] types) {
    // names and types must have the same length: types[i] is read for each name, so a shorter
    // types array throws ArrayIndexOutOfBoundsException.
    ColumnDescriptor[] columns = new ColumnDescriptor[names.length];
    for (int i = 0; i < names.length; i++) {
      // Each column gets its own attribute row carrying only its xs:type.
      ResultRow attrs = new ResultRow();
      attrs.set("xs:type", types[i]);
      columns[i] = new ColumnDescriptor(names[i], attrs);
    }
    return new QueryResult(columns);
  }

  /**
   * One character per column: 'i' gives int, 'b' gives boolean and any other character gives
   * string. For example "ssssis" yields four strings, then int, then string, which is how
   * getPrimaryKeys types KEY_SEQ as int.
   */
  private static String[] types(String pattern) {
    String[] t = new String[pattern.length()];
    for (int i = 0; i < t.length; i++) {
      t[i] = pattern.charAt(i) == 'i' ? "int" : pattern.charAt(i) == 'b' ? "boolean" : "string";
    }
    return t;
  }

  /** Whether a name matches a JDBC search pattern ('%' any text, '_' one character; null matches all), without case. */
  static boolean like(String name, String pattern) {
    // A null pattern means no filter, as JDBC defines it for search patterns.
    if (pattern == null) {
      return true;
    }
    // The pattern becomes an anchored regular expression; each character other than the two
    // wildcards is quoted, so a '.' or '(' in a name is matched literally.
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
    }
    // matches() must cover the whole name: "Camp%" matches "campaigns" but not "AllCampaigns".
    // DOTALL lets '%' and '_' span line breaks.
    return java.util.regex.Pattern.compile(regex.toString(), java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(name).matches();
  }

  /**
   * The catalog must be null or CData in any case; an empty string is neither, so it selects
   * nothing. The schema is checked with like, so null or "%" passes.
   */
  private boolean inScope(String catalog, String schemaPattern) {
    return (catalog == null || catalog.equalsIgnoreCase(CATALOG)) && like(SCHEMA, schemaPattern);
  }

  /**
   * Collects the context's tables of one kind: procedures when procedures is true, tables and
   * views otherwise.
   */
  private Vector<Table> tables(String catalog, String schemaPattern, String namePattern, boolean procedures) throws SQLException {
    Vector<Table> found = new Vector<Table>();
    try {
      for (Table t : context.getTables()) {
        // The && order matters: getInfo compiles a script and is reached only for procedures, and
        // other:ishidden read as true, yes, 1 and the like (see toBoolean) leaves the procedure
        // out of both procedure listings.
        if (t.isProcedure() == procedures && inScope(catalog, schemaPattern) && like(t.getName(), namePattern)
            && !(procedures && StringUtils.toBoolean(t.getInfo().get("other:ishidden"), false))) {
          found.add(t);
        }
      }
    } catch (DriverException ex) {
      // A script that fails to load surfaces to the JDBC caller as an SQLException.
      throw ConnectionHelper.toSQLException(ex);
    }
    // Sorting on type followed by name, without case, groups the kinds: "TABLE" + "Zones" sorts
    // before "VIEW" + "Accounts", so all tables precede all views.
    Collections.sort(found, (a, b) -> (a.getType() + a.getName()).compareToIgnoreCase(b.getType() + b.getName()));
    return found;
  }

  private ResultSet resultSet(QueryResult result) {
    return new TwitterAdsResultSet(result, null);
  }

  /**
   * Procedures never appear here, since tables() is asked for non-procedures only.
   */
  public ResultSet getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws SQLException {
    QueryResult r = result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS", "TYPE_CAT", "TYPE_SCHEM",
        "TYPE_NAME", "SELF_REFERENCING_COL_NAME", "REF_GENERATION" }, types("ssssssssss"));
    for (Table t : tables(catalog, schemaPattern, tablePattern, false)) {
      // A null types array keeps every table and view; otherwise a table is kept when its type
      // equals any entry without case. An empty array keeps none, because wanted starts false and
      // the loop never runs.
      boolean wanted = types == null;
      for (int i = 0; types != null && i < types.length; i++) {
        wanted |= t.getType().equalsIgnoreCase(types[i]);
      }
      if (wanted) {
        // REMARKS takes the table's description; the type and self-reference cells stay null.
        r.addRow(new Object[] { CATALOG, SCHEMA, t.getName(), t.getType(), t.getDescription(), null, null, null, null, null });
      }
    }
    return resultSet(r);
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws SQLException {
    QueryResult r = result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
        "BUFFER_LENGTH", "DECIMAL_DIGITS", "NUM_PREC_RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
        "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SCOPE_CATALOG", "SCOPE_SCHEMA", "SCOPE_TABLE", "SOURCE_DATA_TYPE",
        "IS_AUTOINCREMENT", "IS_GENERATEDCOLUMN" }, types("ssssisiiiiisssiiiissssss"));
    try {
      // Each matching table's script is compiled here to learn its columns, so a broad pattern on
      // a large catalogue loads many scripts.
      for (Table t : tables(catalog, schemaPattern, tablePattern, false)) {
        ColumnDescriptor[] columns = t.getColumns();
        for (int i = 0; i < columns.length; i++) {
          ColumnDescriptor c = columns[i];
          // The column filter uses the same like rules as table names.
          if (like(c.getName(), columnPattern)) {
            // TYPE_NAME is the JDBCType name of the code, for example 12 gives VARCHAR.
            // ORDINAL_POSITION is i + 1 over all of the table's columns, so a column keeps its
            // position even when the pattern filters out the ones before it.
            r.addRow(new Object[] { CATALOG, SCHEMA, t.getName(), c.getName(), c.getDataType(), JDBCType.valueOf(c.getDataType()).getName(),
                c.getColumnSize(), null, 0, 10, c.isNullable() ? columnNullable : columnNoNulls, description(c), null, null, null,
                c.getColumnSize(), i + 1, c.isNullable() ? "YES" : "NO", null, null, null, null, "NO", "NO" });
          }
        }
      }
    } catch (DriverException ex) {
      throw ConnectionHelper.toSQLException(ex);
    }
    return resultSet(r);
  }

  private static String description(ColumnDescriptor c) {
    // The desc attribute is preferred, with the description attribute passed as the default to
    // SettingsUtil.defaultIfEmpty.
    return SettingsUtil.defaultIfEmpty(c.getAttribute("desc"), c.getAttribute("description"));
  }

  /**
   * schema and table go to tables() as patterns, so a '%' or '_' in a table name widens the match
   * here as well.
   */
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    QueryResult r = result(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME" }, types("ssssis"));
    try {
      for (Table t : tables(catalog, schema, table, false)) {
        // KEY_SEQ restarts at 1 for each table and counts key columns in column order, e.g. the
        // second key column of Campaigns gets 2 under the name PK_Campaigns.
        int seq = 0;
        for (ColumnDescriptor c : t.getColumns()) {
          if (c.isKey()) {
            r.addRow(new Object[] { CATALOG, SCHEMA, t.getName(), c.getName(), ++seq, "PK_" + t.getName() });
          }
        }
      }
    } catch (DriverException ex) {
      throw ConnectionHelper.toSQLException(ex);
    }
    return resultSet(r);
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedurePattern) throws SQLException {
    QueryResult r = result(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "RESERVED1", "RESERVED2", "RESERVED3",
        "REMARKS", "PROCEDURE_TYPE", "SPECIFIC_NAME" }, types("sssssssis"));
    // Every listed procedure is reported as returning a result, and SPECIFIC_NAME repeats its
    // name.
    for (Table t : tables(catalog, schemaPattern, procedurePattern, true)) {
      r.addRow(new Object[] { CATALOG, SCHEMA, t.getName(), null, null, null, t.getDescription(), procedureReturnsResult, t.getName() });
    }
    return resultSet(r);
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedurePattern, String columnPattern) throws SQLException {
    QueryResult r = result(new String[] { "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE",
        "TYPE_NAME", "PRECISION", "LENGTH", "SCALE", "RADIX", "NULLABLE", "REMARKS", "COLUMN_DEF", "SQL_DATA_TYPE", "SQL_DATETIME_SUB",
        "CHAR_OCTET_LENGTH", "ORDINAL_POSITION", "IS_NULLABLE", "SPECIFIC_NAME" }, types("ssssiisiiiiissiiiiss"));
    try {
      for (Table t : tables(catalog, schemaPattern, procedurePattern, true)) {
        // Shared by both passes below but raised only for inputs.
        int position = 0;
        // Pass 0 lists the script's inputs as procedureColumnIn; pass 1 lists its outputs as
        // procedureColumnResult.
        for (int kind = 0; kind < 2; kind++) {
          for (ColumnDescriptor c : kind == 0 ? t.getInputs() : t.getOutputs()) {
            // A column named "*" is never listed as a parameter.
            if (like(c.getName(), columnPattern) && !c.getName().equals("*")) {
              // Parameters are optional unless required reads as true; a required one gets
              // procedureNoNulls and IS_NULLABLE "NO".
              boolean required = SettingsUtil.toBoolean(c.getAttribute("required"), false);
              // ORDINAL_POSITION counts only the inputs that pass the filter, and outputs get 0.
              // With inputs AccountId and Count and output Id, the positions are 1, 2 and 0; a
              // pattern matching only Count gives it 1. COLUMN_DEF takes the default attribute.
              r.addRow(new Object[] { CATALOG, SCHEMA, t.getName(), c.getName(), kind == 0 ? procedureColumnIn : procedureColumnResult,
                  c.getDataType(), JDBCType.valueOf(c.getDataType()).getName(), c.getColumnSize(), c.getColumnSize(), 0, 10,
                  required ? procedureNoNulls : procedureNullable, description(c), c.getAttribute("default"), null, null,
                  c.getColumnSize(), kind == 0 ? ++position : 0, required ? "NO" : "YES", t.getName() });
            }
          }
        }
      }
    } catch (DriverException ex) {
      throw ConnectionHelper.toSQLException(ex);
    }
    return resultSet(r);
  }

  public ResultSet getSchemas() throws SQLException {
    // With no catalog and no pattern the single schema row is always returned.
    return getSchemas(null, null);
  }

  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    QueryResult r = result(new String[] { "TABLE_SCHEM", "TABLE_CATALOG" }, types("ss"));
    // A pattern that misses the schema, such as "Other", gives an empty result.
    if (inScope(catalog, schemaPattern)) {
      r.addRow(new Object[] { SCHEMA, CATALOG });
    }
    return resultSet(r);
  }

  public ResultSet getCatalogs() throws SQLException {
    QueryResult r = result(new String[] { "TABLE_CAT" }, types("s"));
    // The one catalog is listed whatever tables the context holds.
    r.addRow(new Object[] { CATALOG });
    return resultSet(r);
  }

  public ResultSet getTableTypes() throws SQLException {
    // Only the two types that getTables can report; procedures are listed through getProcedures
    // instead.
    QueryResult r = result(new String[] { "TABLE_TYPE" }, types("s"));
    r.addRow(new Object[] { "TABLE" });
    r.addRow(new Object[] { "VIEW" });
    return resultSet(r);
  }

  public java.sql.Connection getConnection() throws SQLException { return connection; }
  public String getURL() throws SQLException { return url; }
  public String getUserName() throws SQLException { return ""; }
  public String getDriverName() throws SQLException { return "Twitter Ads JDBC Driver"; }
  public String getDriverVersion() throws SQLException { return "26.0"; }
  public int getDriverMajorVersion() { return 26; }
  public int getDriverMinorVersion() { return 0; }
  public String getDatabaseProductName() throws SQLException { return "TwitterAds"; }
  /**
   * The AdsAPIVersion connection setting, or "11" when that setting is empty.
   */
  public String getDatabaseProductVersion() throws SQLException { return SettingsUtil.defaultIfEmpty(context.getSettings().get("AdsAPIVersion"), "11"); }
  public int getDatabaseMajorVersion() throws SQLException { return 26; }
  public int getDatabaseMinorVersion() throws SQLException { return 0; }
  public int getJDBCMajorVersion() throws SQLException { return 4; }
  public int getJDBCMinorVersion() throws SQLException { return 2; }
  /**
   * A double quote delimits identifiers in SQL sent to this driver.
   */
  public String getIdentifierQuoteString() throws SQLException { return "\""; }
  public String getSearchStringEscape() throws SQLException { return "\\"; }
  public String getCatalogSeparator() throws SQLException { return "."; }
  public String getCatalogTerm() throws SQLException { return "catalog"; }
  public String getSchemaTerm() throws SQLException { return "schema"; }
  public String getProcedureTerm() throws SQLException { return "procedure"; }
  public boolean isReadOnly() throws SQLException { return false; }
  /**
   * Only this object itself can be unwrapped, as any interface or class it is an instance of;
   * anything else raises SQLFeatureNotSupportedException.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  // what this driver does not support or report
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException { throw unsupported(); }
  /**
   * The listings from here to getRowIdLifetime throw SQLFeatureNotSupportedException, so a tool
   * that probes them gets an exception, not an empty result.
   */
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException { throw unsupported(); }
  public ResultSet getClientInfoProperties() throws SQLException { throw unsupported(); }
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException { throw unsupported(); }
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException { throw unsupported(); }
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException { throw unsupported(); }
  public ResultSet getTypeInfo() throws SQLException { throw unsupported(); }
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException { throw unsupported(); }
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { throw unsupported(); }
  public RowIdLifetime getRowIdLifetime() throws SQLException { throw unsupported(); }
  /**
   * The function and keyword lists return null instead of a comma-separated list.
   */
  public String getExtraNameCharacters() throws SQLException { return null; }
  public String getNumericFunctions() throws SQLException { return null; }
  public String getSQLKeywords() throws SQLException { return null; }
  public String getStringFunctions() throws SQLException { return null; }
  public String getSystemFunctions() throws SQLException { return null; }
  public String getTimeDateFunctions() throws SQLException { return null; }
  /**
   * The capability flags from here to usesLocalFiles all report false.
   */
  public boolean allProceduresAreCallable() throws SQLException { return false; }
  public boolean allTablesAreSelectable() throws SQLException { return false; }
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException { return false; }
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException { return false; }
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException { return false; }
  public boolean deletesAreDetected(int type) throws SQLException { return false; }
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException { return false; }
  public boolean generatedKeyAlwaysReturned() throws SQLException { return false; }
  public boolean insertsAreDetected(int type) throws SQLException { return false; }
  public boolean isCatalogAtStart() throws SQLException { return false; }
  public boolean locatorsUpdateCopy() throws SQLException { return false; }
  public boolean nullPlusNonNullIsNull() throws SQLException { return false; }
  public boolean nullsAreSortedAtEnd() throws SQLException { return false; }
  public boolean nullsAreSortedAtStart() throws SQLException { return false; }
  public boolean nullsAreSortedHigh() throws SQLException { return false; }
  public boolean nullsAreSortedLow() throws SQLException { return false; }
  public boolean othersDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean othersInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean othersUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean ownDeletesAreVisible(int type) throws SQLException { return false; }
  public boolean ownInsertsAreVisible(int type) throws SQLException { return false; }
  public boolean ownUpdatesAreVisible(int type) throws SQLException { return false; }
  public boolean storesLowerCaseIdentifiers() throws SQLException { return false; }
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseIdentifiers() throws SQLException { return false; }
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean supportsANSI92EntryLevelSQL() throws SQLException { return false; }
  public boolean supportsANSI92FullSQL() throws SQLException { return false; }
  public boolean supportsANSI92IntermediateSQL() throws SQLException { return false; }
  public boolean supportsAlterTableWithAddColumn() throws SQLException { return false; }
  public boolean supportsAlterTableWithDropColumn() throws SQLException { return false; }
  public boolean supportsBatchUpdates() throws SQLException { return false; }
  public boolean supportsCatalogsInDataManipulation() throws SQLException { return false; }
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsCatalogsInProcedureCalls() throws SQLException { return false; }
  public boolean supportsCatalogsInTableDefinitions() throws SQLException { return false; }
  public boolean supportsColumnAliasing() throws SQLException { return false; }
  public boolean supportsConvert() throws SQLException { return false; }
  public boolean supportsConvert(int fromType, int toType) throws SQLException { return false; }
  public boolean supportsCoreSQLGrammar() throws SQLException { return false; }
  public boolean supportsCorrelatedSubqueries() throws SQLException { return false; }
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException { return false; }
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException { return false; }
  public boolean supportsDifferentTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsExpressionsInOrderBy() throws SQLException { return false; }
  public boolean supportsExtendedSQLGrammar() throws SQLException { return false; }
  public boolean supportsFullOuterJoins() throws SQLException { return false; }
  public boolean supportsGetGeneratedKeys() throws SQLException { return false; }
  public boolean supportsGroupBy() throws SQLException { return false; }
  public boolean supportsGroupByBeyondSelect() throws SQLException { return false; }
  public boolean supportsGroupByUnrelated() throws SQLException { return false; }
  public boolean supportsIntegrityEnhancementFacility() throws SQLException { return false; }
  public boolean supportsLikeEscapeClause() throws SQLException { return false; }
  public boolean supportsLimitedOuterJoins() throws SQLException { return false; }
  public boolean supportsMinimumSQLGrammar() throws SQLException { return false; }
  public boolean supportsMixedCaseIdentifiers() throws SQLException { return false; }
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException { return false; }
  public boolean supportsMultipleOpenResults() throws SQLException { return false; }
  public boolean supportsMultipleResultSets() throws SQLException { return false; }
  public boolean supportsMultipleTransactions() throws SQLException { return false; }
  public boolean supportsNamedParameters() throws SQLException { return false; }
  public boolean supportsNonNullableColumns() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException { return false; }
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException { return false; }
  public boolean supportsOrderByUnrelated() throws SQLException { return false; }
  public boolean supportsOuterJoins() throws SQLException { return false; }
  public boolean supportsPositionedDelete() throws SQLException { return false; }
  public boolean supportsPositionedUpdate() throws SQLException { return false; }
  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException { return false; }
  public boolean supportsResultSetHoldability(int holdability) throws SQLException { return false; }
  public boolean supportsResultSetType(int type) throws SQLException { return false; }
  public boolean supportsSavepoints() throws SQLException { return false; }
  public boolean supportsSchemasInDataManipulation() throws SQLException { return false; }
  public boolean supportsSchemasInIndexDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException { return false; }
  public boolean supportsSchemasInProcedureCalls() throws SQLException { return false; }
  public boolean supportsSchemasInTableDefinitions() throws SQLException { return false; }
  public boolean supportsSelectForUpdate() throws SQLException { return false; }
  public boolean supportsStatementPooling() throws SQLException { return false; }
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException { return false; }
  public boolean supportsStoredProcedures() throws SQLException { return false; }
  public boolean supportsSubqueriesInComparisons() throws SQLException { return false; }
  public boolean supportsSubqueriesInExists() throws SQLException { return false; }
  public boolean supportsSubqueriesInIns() throws SQLException { return false; }
  public boolean supportsSubqueriesInQuantifieds() throws SQLException { return false; }
  public boolean supportsTableCorrelationNames() throws SQLException { return false; }
  public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return false; }
  public boolean supportsTransactions() throws SQLException { return false; }
  public boolean supportsUnion() throws SQLException { return false; }
  public boolean supportsUnionAll() throws SQLException { return false; }
  public boolean updatesAreDetected(int type) throws SQLException { return false; }
  public boolean usesLocalFilePerTable() throws SQLException { return false; }
  public boolean usesLocalFiles() throws SQLException { return false; }
  /**
   * The limits return 0, which JDBC reads as no limit or an unknown one; for the default isolation
   * level 0 equals Connection.TRANSACTION_NONE.
   */
  public int getDefaultTransactionIsolation() throws SQLException { return 0; }
  public int getMaxBinaryLiteralLength() throws SQLException { return 0; }
  public int getMaxCatalogNameLength() throws SQLException { return 0; }
  public int getMaxCharLiteralLength() throws SQLException { return 0; }
  public int getMaxColumnNameLength() throws SQLException { return 0; }
  public int getMaxColumnsInGroupBy() throws SQLException { return 0; }
  public int getMaxColumnsInIndex() throws SQLException { return 0; }
  public int getMaxColumnsInOrderBy() throws SQLException { return 0; }
  public int getMaxColumnsInSelect() throws SQLException { return 0; }
  public int getMaxColumnsInTable() throws SQLException { return 0; }
  public int getMaxConnections() throws SQLException { return 0; }
  public int getMaxCursorNameLength() throws SQLException { return 0; }
  public int getMaxIndexLength() throws SQLException { return 0; }
  public int getMaxProcedureNameLength() throws SQLException { return 0; }
  public int getMaxRowSize() throws SQLException { return 0; }
  public int getMaxSchemaNameLength() throws SQLException { return 0; }
  public int getMaxStatementLength() throws SQLException { return 0; }
  public int getMaxStatements() throws SQLException { return 0; }
  public int getMaxTableNameLength() throws SQLException { return 0; }
  public int getMaxTablesInSelect() throws SQLException { return 0; }
  public int getMaxUserNameLength() throws SQLException { return 0; }
  public int getResultSetHoldability() throws SQLException { return 0; }
  public int getSQLStateType() throws SQLException { return 0; }
}
