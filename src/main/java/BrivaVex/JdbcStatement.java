package BrivaVex;

/**
 * A statement prepared for a runner: its request.
 */
public class JdbcStatement {

  /**
   * The request can be replaced after construction; the handle and plan are kept separately from
   * it.
   */
  private QueryRequest request;
  /**
   * Null means nothing is recorded; a runner adds rows of three strings: part, operation, detail.
   */
  private java.util.Vector<String[]> plan = null;
  private String planFile = null;

  public JdbcStatement(QueryRequest request) {
    this.request = request;
  }

  public QueryRequest getRequest() {
    return request;
  }

  public void setRequest(QueryRequest request) {
    this.request = request;
  }

  /** The plan the statement records while it runs (Part, Operation, Detail), or null when it records none. */
  public java.util.Vector<String[]> getPlan() {
    return plan;
  }

  public void setPlan(java.util.Vector<String[]> plan) {
    this.plan = plan;
  }

  /** The file the plan is written to as well (EXPLAIN's FileName), or null. */
  public String getPlanFile() {
    return planFile;
  }

  public void setPlanFile(String planFile) {
    this.planFile = planFile;
  }

  // the database statement a dialect made for it
  private AutoCloseable handle;

  public AutoCloseable getHandle() {
    return handle;
  }

  public void setHandle(AutoCloseable handle) {
    this.handle = handle;
  }

  /** Closes the database statement. */
  public void dispose() throws Exception {
    // Clearing the handle makes a second dispose do nothing rather than close the statement again.
    if (handle != null) {
      handle.close();
      handle = null;
    }
  }
}
