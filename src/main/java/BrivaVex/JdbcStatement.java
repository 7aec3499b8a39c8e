package BrivaVex;

/**
 * A statement prepared for a runner: its request.
 */
public class JdbcStatement {

  private QueryRequest request;

  public JdbcStatement(QueryRequest request) {
    this.request = request;
  }

  public QueryRequest getRequest() {
    return request;
  }

  public void setRequest(QueryRequest request) {
    this.request = request;
  }
}
