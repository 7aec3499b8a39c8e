/*
 * Sends its SQL to the runner unchanged: initialization and result processing do nothing, and
 * execute builds a request with no extra arguments.
 */
package BrivaVex;

class PassThroughStatement extends BaseStatement {

  @Override
  protected void initialize() throws Exception {
  }

  @Override
  protected QueryResult processResult(QueryResult result) throws Exception {
    return result;
  }

  @Override
  public QueryResult execute() throws Exception {
    result = createStatement(getRunner(), new QueryRequest(sqlQuery, flags, null, null));
    return getRunner().execute(result, parameters, options);
  }

}
