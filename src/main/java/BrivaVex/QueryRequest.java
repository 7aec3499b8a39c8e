package BrivaVex;

/**
 * What a statement asks a runner to do: the parsed query, its flags, and whether it goes to the source as written.
 */
public class QueryRequest {

  private SqlQuery query;
  private int flags;
  private ParameterList parameters;
  private boolean passThrough = false;

  public QueryRequest(SqlQuery query, int flags) {
    this(query, flags, null, null);
  }

  // a request for a parsed statement, or for text run as written
  public QueryRequest(SqlParser query, int flags) {
    // A parser that is not already a SqlQuery becomes a new SqlQuery of its text and query type,
    // so getQuery always gives a SqlQuery.
    this(query instanceof SqlQuery ? (SqlQuery) query : new SqlQuery(query.toString(), null, query.getQueryType()), flags);
  }

  public QueryRequest(SqlQuery query, int flags, ParameterList parameters, Object options) {
    this.query = query;
    this.flags = flags;
    this.parameters = parameters;
  }

  public SqlQuery getQuery() {
    return query;
  }

  public int getFlags() {
    return flags;
  }

  public ParameterList getParameters() {
    return parameters;
  }

  public boolean isPassThrough() {
    return passThrough;
  }

  public Builder toBuilder() {
    return new Builder(this);
  }

  /** Makes a copy of a request with some of it changed. */
  public static class Builder {
    private QueryRequest request;

    Builder(QueryRequest from) {
      // The copy shares the query and parameters with the original, and only passThrough is then
      // changed on it.
      request = new QueryRequest(from.query, from.flags, from.parameters, null);
      request.passThrough = from.passThrough;
    }

    public Builder setPassThrough(boolean passThrough) {
      request.passThrough = passThrough;
      return this;
    }

    /**
     * Every call returns the same request, so a setter called after build changes the request
     * already built.
     */
    public QueryRequest build() {
      return request;
    }
  }
}
