package BrivaVex;

/**
 * Writes a result's rows to a table.
 */
public interface StatementExecutor {
  ColumnAlteration execute(QueryResult queryResult, QueryNode table, ColumnOptions options) throws Exception;
}
