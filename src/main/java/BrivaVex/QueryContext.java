package BrivaVex;

/**
 * What a translator writes a statement for: the dialect (its quoting and parameter markers) and the statement's table.
 */
public class QueryContext {
  private final BaseDialect environment;
  private QueryNode table;

  public QueryContext(BaseDialect environment) {
    this.environment = environment;
  }

  public BaseDialect getEnvironment() {
    return environment;
  }

  public void setTable(QueryNode table) {
    this.table = table;
  }
}
