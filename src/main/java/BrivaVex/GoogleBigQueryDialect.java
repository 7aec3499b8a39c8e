/*
 * Adapts the base dialect to a GoogleBigQuery connection. It recognises matching connection URLs,
 * turns on two capability flags once base initialization completes, forces non-transactional
 * batched options for select, and creates temp tables by an optional DROP followed by a CREATE
 * TABLE LIKE sent through NativeQuery. Type metadata is a fixed list of SQL types, plus a UUID
 * entry only when the driver's own type list names UUID.
 */
package BrivaVex;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GoogleBigQueryDialect extends BaseDialect {

    public GoogleBigQueryDialect(ConnectionProperties props) {
        super(props);
    }

    @Override
    public String getProviderName() {
        return "GoogleBigQuery";
    }

    @Override
    protected void initialize(boolean delay) throws Exception {
        super.initialize(delay);
        // Runs only after the base initialization returns; if that throws, the capability flags
        // below are never set.
        configureConnection();
    }

    public static boolean acceptsUrl(String url) {
        // Matching is a case-insensitive substring test, so any URL containing googlebigquery in
        // any letter case is accepted, while a null or empty URL is rejected.
        if (!StringUtils.isNullOrEmpty(url)
                && (StringUtils.containsIgnoreCase(url, "googlebigquery")
                        || StringUtils.containsIgnoreCase(url, "cdata.jdbc.googlebigquery.GoogleBigQueryDriver"))) {
            return true;
        }
        return false;
    }

    private void configureConnection() {
        // The capability object comes from getOptions and gets the two flags that match the DROP
        // TABLE IF EXISTS and CREATE TABLE LIKE statements issued by createTempTable.
        capabilities = getOptions();
        capabilities.supportsCreateTableLike = true;
        capabilities.supportsDropTableIfExists = true;
    }

    @Override
    public WordList getReservedWords() {
        // A new list is built on each call, so callers may change the returned list without
        // affecting later calls.
        String[] words = new String[] {"_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER"};
        ReservedWordList rwSet = new ReservedWordList();
        rwSet.addAll(words);
        return rwSet;
    }

    @Override
    public ColumnAlteration select(QueryResult result, QueryNode tableNode, ColumnOptions options)
            throws Exception {
        // The options are copied so the caller's object keeps its own transaction and batch
        // settings.
        ColumnOptions newOptions = options.copy();
        newOptions.useTransaction = false;
        // Only a batchMode of 0 is replaced with 2; any other value the caller chose is kept as
        // is.
        if (newOptions.batchMode == 0) {
            newOptions.batchMode = 2;
        }
        return super.select(result, tableNode, newOptions);
    }

    @Override
    public QueryNode createTempTable(QueryNode srcNode, QueryNode specNode, boolean dropIfExists,
            ColumnOptions options) throws Exception {
        // The alias, schema and table name are each normalized before the target node is built,
        // and the same node is returned to the caller.
        String tableName = normalizeIdentifier(specNode.getName());
        QueryNode targetNode = QueryNode.builderOf(normalizeIdentifier(specNode.getAlias()),
                normalizeIdentifier(specNode.getSchema()), tableName).build();

        String targetStr = formatTableName(targetNode);
        // A failed drop is logged at severity 2 and swallowed, so creation is still attempted even
        // when the old table could not be removed.
        if (dropIfExists) { // delete on entry if requested
            String text = StringUtils.format("DROP TABLE IF EXISTS {0}", targetStr);
            SqlQuery query = new SqlQuery(text, null, QueryType.UNKNOWN);
            try {
                QueryRequest request = new QueryRequest(query, 1);
                executeQuery(request, null, 0);
            } catch (Exception e) {
                log(2, "Unable to drop the temp table[{0}], error: {1}",
                        new Object[] {targetStr, StringUtils.getErrorMessage(e)});
            }
        }
        // The source and target names are checked only after the optional drop, so the drop may
        // already have run when this exception is thrown.
        if (srcNode == null || StringUtils.isNullOrEmpty(srcNode.getName()) || targetNode == null
                || StringUtils.isNullOrEmpty(targetNode.getName())) {
            throw new Exception("Lack of the original table name or temp table name.");
        }

        // create temp table structure.
        String text = "SELECT * FROM NativeQuery('CREATE TABLE " + targetStr + " LIKE " + formatTableName(srcNode) + "')";
        // The CREATE statement is embedded as text inside NativeQuery, with both table names
        // produced by formatTableName.
        SqlQuery query = new SqlQuery(text, null, QueryType.CREATE);
        QueryRequest request = new QueryRequest(query, 1);
        // Unlike the drop, any failure here propagates to the caller and no target node is
        // returned.
        executeQuery(request, new ExecutionOptions(0), 0);

        return targetNode;
    }

    @Override
    protected Vector buildTypeInfo() throws SQLException {
        // Entries are appended in a fixed order: the static types first, then UUID when the driver
        // reports it.
        Vector typeInfo = new Vector();
        SqlTypeInfo typ = null;

        // VARCHAR Type
        typ = new SqlTypeInfo();
        typ.typeName = "VARCHAR";
        typ.dataType = Types.VARCHAR;
        typ.precision = Integer.MAX_VALUE;
        typ.createFormat = "VARCHAR({0})";
        typ.createParams = "length";
        typ.localTypeName = "VARCHAR";
        typ.fixedLength = false;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // CHAR Type
        typ = new SqlTypeInfo();
        typ.typeName = "CHAR";
        typ.dataType = Types.CHAR;
        typ.precision = Integer.MAX_VALUE;
        typ.createFormat = "CHAR({0})";
        typ.createParams = "length";
        typ.localTypeName = "CHAR";
        typ.fixedLength = false;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // BOOLEAN Type
        typ = new SqlTypeInfo();
        // The JDBC BOOLEAN type is exposed under the type name BIT, with precision 1.
        typ.typeName = "BIT";
        typ.dataType = Types.BOOLEAN;
        typ.precision = 1;
        typ.createFormat = "BIT";
        typ.createParams = null;
        typ.localTypeName = "BIT";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // BINARY Type
        typ = new SqlTypeInfo();
        typ.typeName = "BINARY";
        typ.dataType = Types.BINARY;
        typ.precision = Integer.MAX_VALUE;
        typ.createFormat = "BINARY({0})";
        typ.createParams = "length";
        typ.localTypeName = "BINARY";
        typ.fixedLength = false;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // VARBINARY Type
        typ = new SqlTypeInfo();
        typ.typeName = "VARBINARY";
        typ.dataType = Types.VARBINARY;
        typ.precision = Integer.MAX_VALUE;
        typ.createFormat = "VARBINARY({0})";
        typ.createParams = "length";
        typ.localTypeName = "VARBINARY";
        typ.fixedLength = false;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // BIGINT Type
        typ = new SqlTypeInfo();
        typ.typeName = "BIGINT";
        typ.dataType = Types.BIGINT;
        typ.precision = 19;
        typ.createFormat = "BIGINT";
        typ.createParams = null;
        typ.localTypeName = "BIGINT";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // INTEGER Type
        typ = new SqlTypeInfo();
        typ.typeName = "INTEGER";
        typ.dataType = Types.INTEGER;
        typ.precision = 10;
        typ.createFormat = "INTEGER";
        typ.createParams = null;
        typ.localTypeName = "INTEGER";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // SMALLINT Type
        typ = new SqlTypeInfo();
        typ.typeName = "SMALLINT";
        typ.dataType = Types.SMALLINT;
        typ.precision = 5;
        typ.createFormat = "SMALLINT";
        typ.createParams = null;
        typ.localTypeName = "SMALLINT";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // FLOAT Type
        typ = new SqlTypeInfo();
        typ.typeName = "FLOAT";
        typ.dataType = Types.FLOAT;
        typ.precision = 24;
        typ.createFormat = "FLOAT";
        typ.createParams = null;
        typ.localTypeName = "FLOAT";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // DOUBLE Type
        typ = new SqlTypeInfo();
        typ.typeName = "DOUBLE";
        typ.dataType = Types.DOUBLE;
        typ.precision = 53;
        typ.createFormat = "DOUBLE";
        typ.createParams = null;
        typ.localTypeName = "DOUBLE";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // DECIMAL Type
        typ = new SqlTypeInfo();
        typ.typeName = "DECIMAL";
        typ.dataType = Types.DECIMAL;
        typ.precision = 38;
        // The two placeholders take precision and scale in the order given by createParams;
        // precision defaults to 38 and scale to 0, with scale allowed from 0 to 9.
        typ.createFormat = "DECIMAL({0},{1})";
        typ.createParams = "precision, scale";
        typ.localTypeName = "DECIMAL";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.defaultPrecision = "38";
        typ.defaultScale = "0";
        typ.maxScale = "9";
        typ.minScale = "0";
        typeInfo.add(typ);

        // DATE Type
        typ = new SqlTypeInfo();
        typ.typeName = "DATE";
        typ.dataType = Types.DATE;
        typ.precision = 3;
        typ.createFormat = "DATE";
        typ.createParams = null;
        typ.localTypeName = "DATE";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // TIME Type
        typ = new SqlTypeInfo();
        typ.typeName = "TIME";
        typ.dataType = Types.TIME;
        typ.precision = 5;
        typ.createFormat = "TIME";
        typ.createParams = null;
        typ.localTypeName = "TIME";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // TIMESTAMP Type
        typ = new SqlTypeInfo();
        typ.typeName = "TIMESTAMP";
        // This entry keeps a non-standard dataType code and carries the JDBC TIMESTAMP code in
        // jdbcType, whereas DATETIME below uses Types.TIMESTAMP directly, so two entries map to
        // JDBC TIMESTAMP.
        typ.dataType = 132184;
        typ.jdbcType = Types.TIMESTAMP;
        typ.precision = 8;
        typ.createFormat = "TIMESTAMP";
        typ.createParams = null;
        typ.localTypeName = "TIMESTAMP_TZ";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        // DATETIME Type
        typ = new SqlTypeInfo();
        typ.typeName = "DATETIME";
        typ.dataType = Types.TIMESTAMP;
        typ.precision = 8;
        typ.createFormat = "DATETIME";
        typ.createParams = null;
        typ.localTypeName = "TIMESTAMP";
        typ.fixedLength = true;
        typ.searchable = true;
        typ.maxScale = null;
        typ.minScale = null;
        typeInfo.add(typ);

        ResultSet rs = null;
        try {
            // If the driver metadata cannot be read, the static list is returned without a UUID
            // entry and no error reaches the caller.
            rs = jdbcConnection.getMetaData().getTypeInfo();
        } catch (Exception e) {
            return typeInfo;
        }
        List typeNames = new ArrayList();
        if (rs != null) {
            try {
                while (rs.next()) {
                    // Names are upper-cased so that the UUID lookup below matches regardless of
                    // how the driver writes the name.
                    typeNames.add(rs.getString("TYPE_NAME").toUpperCase());
                }
            } finally {
                // The result set is closed even when iteration throws, and a SQLException from
                // reading still propagates.
                rs.close();
            }
        }

        // Add the SqlTypeInfo object of UUID type.
        if (typeNames.contains("UUID")) {
            typ = new SqlTypeInfo();
            typ.typeName = "UUID";
            // The dataType is a non-standard code, and searchable is false, unlike every static
            // entry above.
            typ.dataType = 66647;
            typ.precision = 16;
            typ.createFormat = "UUID";
            typ.createParams = null;
            typ.localTypeName = "UUID";
            typ.fixedLength = false;
            typ.searchable = false;
            typ.maxScale = null;
            typ.minScale = null;
            typeInfo.add(typ);
        }

        return typeInfo;
    }
}
