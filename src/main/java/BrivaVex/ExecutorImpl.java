/*
 * Loads query results into a table. Batch mode 2 builds one parameterized INSERT and runs every
 * row as a single JDBC batch; any other mode hands the work to BatchStatementExecutor.
 */
package BrivaVex;

import java.sql.PreparedStatement;

/**
 * The dialects' row loader: with batch mode 2 the rows go as one JDBC batch of INSERTs (a BULKINSERT),
 * otherwise one INSERT per row through BatchStatementExecutor.
 */
public class ExecutorImpl implements StatementExecutor {
  private final BaseDialect dialect;

  public ExecutorImpl(BaseDialect dialect) {
    this.dialect = dialect;
  }

  public ColumnAlteration execute(QueryResult result, QueryNode table, ColumnOptions options) throws Exception {
    if (options.batchMode != 2) {
      return new BatchStatementExecutor(dialect).execute(result, table, options);
    }
    dialect.checkStatement("BULKINSERT");
    ColumnDescriptor[] columns = result.getColumns();
    StringBuilder names = new StringBuilder();
    StringBuilder marks = new StringBuilder();
    for (ColumnDescriptor c : columns) {
      // For the columns a and b, names become "a, b" (each quoted by the dialect) and marks become
      // "?, ?".
      names.append(names.length() > 0 ? ", " : "").append(dialect.quote(c.getName()));
      marks.append(marks.length() > 0 ? ", ?" : "?");
    }
    String sql = "INSERT INTO " + dialect.qualifiedName(table) + " (" + names + ") VALUES (" + marks + ")";
    dialect.log(5, "Loading rows: {0}", new Object[] { sql });
    ColumnAlteration alteration = new ColumnAlteration();
    try (PreparedStatement ps = dialect.connection.prepareStatement(sql)) {
      // A timeout of 0 means none.
      dialect.configureStatement(ps, 0);
      while (result.next()) {
        for (int i = 0; i < columns.length; i++) {
          // JDBC parameters are 1-based, so column i binds to i + 1.
          dialect.setParameter(ps, i + 1, result.getValue(i), columns[i].getDataType(), options.flags);
        }
        ps.addBatch();
        // Counts the rows added to the batch, not the counts that executeBatch returns.
        alteration.rowCount++;
      }
      // Sends all rows in one call; try-with-resources closes the statement even when this throws.
      ps.executeBatch();
    }
    return alteration;
  }
}
