package BrivaVex;

/**
 * A connection to a cache database that runs statement trees: a dialect.
 */
public interface DatabaseSession {
  JdbcStatement prepare(QueryRequest request) throws Exception;

  /** Makes the database statement of a prepared statement (done by execute when not yet done). */
  void open(JdbcStatement statement) throws Exception;

  /** Runs the statement with the values of its @name and ? parameters. */
  QueryResult execute(JdbcStatement statement, ParameterList parameters, int options) throws Exception;

  /** The database's type for a column, as CREATE TABLE takes it. */
  String getColumnType(ColumnDescriptor column) throws Exception;

  void dropTable(QueryNode table) throws Exception;
}
