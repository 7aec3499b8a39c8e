package BrivaVex;

/**
 * Runs a statement and gives its result.
 */
public interface StatementRunner {
  QueryResult execute(JdbcStatement statement, ParameterList parameters, int options) throws Exception;
}
