package BrivaVex;

/**
 * A statement of a connection: prepares its query (binds the parameters), has the connection's runner
 * run it and limits the rows to MaxRows. EXPLAIN and pass-through statements change these steps.
 */
public class BaseStatement {

  protected StatementContext context;
  protected SqlQuery sqlQuery;
  protected ParameterList parameters;
  protected int flags = 1;
  protected int options = 0;
  protected int maxRows = 0;
  protected JdbcStatement result;

  public BaseStatement setup(StatementContext context, SqlQuery sqlQuery, ParameterList parameters, int maxRows) {
    this.context = context;
    this.sqlQuery = sqlQuery;
    this.parameters = parameters == null ? new ParameterList() : parameters;
    this.maxRows = maxRows;
    return this;
  }

  protected StatementRunner getRunner() {
    return context;
  }

  protected StatementContext logger() {
    return context;
  }

  protected int getFlags() {
    return flags;
  }

  protected int getOptions() {
    return options;
  }

  protected JdbcStatement createStatement(StatementRunner runner, QueryRequest request) {
    return new JdbcStatement(request);
  }

  /** Binds the statement's parameter values into the query. */
  protected void prepareQuery(SqlQuery query) throws Exception {
    bind(query, parameters);
  }

  /** Binds the values of the ? (by position) and @name parameters into the query. */
  static void bind(SqlQuery query, ParameterList parameters) {
    int position = 0;
    for (ValueExpression p : query.getParameters()) {
      NamedParameter bound = "?".equals(p.getName()) ? parameters.find("?" + (++position)) : parameters.find(p.getName());
      if (bound != null) {
        Object v = bound.value;
        p.setValue(v == null ? TableRef.nullValue() : new TableRef(v instanceof Number ? SystemType.NUMBER : SystemType.STRING,
            v instanceof java.util.Date ? new DateFormatter((java.util.Date) v).toString() : v.toString()));
      }
    }
  }

  /** Sets the statement up before it runs; the runner binds its parameters (StatementContext.execute). */
  protected void initialize() throws Exception {
  }

  /** Keeps at most maxRows rows (the statement's, else the MaxRows property) when one is set. */
  protected QueryResult processResult(QueryResult result) throws Exception {
    int max = maxRows > 0 ? maxRows : context.getSettings().getInt("MaxRows", -1);
    while (max > 0 && result.hasRows() && result.getRows().size() > max) {
      result.getRows().remove(result.getRows().size() - 1);
    }
    return result;
  }

  public QueryResult execute() throws Exception {
    initialize();
    result = createStatement(getRunner(), new QueryRequest(sqlQuery, getFlags()));
    return processResult(getRunner().execute(result, parameters, getOptions()));
  }
}
