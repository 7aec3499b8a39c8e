/*
 * Runs EXPLAIN in one of two ways. With query pass-through on, a clone of the query goes to the
 * data source as is. Otherwise the inner SELECT is validated and executed through a statement that
 * ExplainHelper prepares. A finally block then turns that statement into the explain result.
 */
package BrivaVex;

public class ExplainStatement extends BaseStatement {

  @Override
  public QueryResult execute() throws Exception {
          StatementRunner runner = getRunner();
          // Pass-through does none of the checks below, so the data source itself must accept the
          // EXPLAIN text.
          if (context.isQueryPassThrough()) {
            SqlQuery query = (SqlQuery) sqlQuery.clone();
            JdbcStatement stmt = createStatement(runner, new QueryRequest(query, getFlags()));
            stmt.setRequest(stmt.getRequest().toBuilder().setPassThrough(true).build());
            return runner.execute(stmt, parameters, getOptions()); //execute the query
          } else {
            // Checks run in this order: a parsed EXPLAIN, an inner statement, no nested EXPLAIN, a
            // SELECT; the first failure throws.
            ParsedExplain explain = ((SqlQuery) sqlQuery.clone()).getExplain();
            if (explain == null) {
              throw SqlErrors.create(ErrorCategory.STMT, "Invalid EXPLAIN statement");
            }
            SqlQuery query = explain.getQuery();
            if (query == null || query.getStatement() == null)
              throw SqlErrors.create(ErrorCategory.STMT, "EXPLAIN requires a valid query to analyze");

            if (query.getExplain() != null)
              throw SqlErrors.create(ErrorCategory.STMT, "EXPLAIN cannot be nested");
            if (query.getSelect() == null)
              throw SqlErrors.create(ErrorCategory.STMT, "EXPLAIN supports only SELECT queries");

            // A client-side plan needs runner support; otherwise the error points the user to
            // pass-through.
            if (ExplainSupport.isSupported(runner)) {
              String fileName = explain.getOption("FileName");
              if (!SettingsUtil.isEmpty(fileName))
                logger().logMessage(8192, "writing EXPLAIN statement result to the file " + fileName);

              prepareQuery(query);
              JdbcStatement stmt = createStatement(runner, new QueryRequest(query, getFlags()));

              // Records whether the helper prepared the statement; only then is the result
              // replaced with the explain output.
              boolean explained = ExplainHelper.prepare(explain, stmt);
              QueryResult queryResult = null;

              try {
                queryResult = runner.execute(stmt, parameters, getOptions()); //execute the query
              } catch (Exception exception) {
                // Execution errors are swallowed unless the helper says this statement must
                // rethrow them; a swallowed error leaves queryResult null.
                if (ExplainHelper.rethrowsErrors(stmt))
                  throw exception;
              } finally {
                // Runs on success and on swallowed errors, so the explain output is returned in
                // both cases; if the error is rethrown, the built result is dropped.
                if (explained)
                  queryResult = ExplainHelper.buildResult(stmt, queryResult);
              }

              return queryResult; //return explain result

            } else {
              throw SqlErrors.create(ErrorCategory.STMT, "EXPLAIN describes only client-side execution plan for the SELECT query. It is not supported by this driver configuration. If your database supports EXPLAIN natively, set QueryPassThrough=true to pass the statement directly to the data source.");
            }
          }
        }

}
