package BrivaVex;

/**
 * Has a statement record its plan while it runs, and gives the plan as rows (Part: API or CLIENT,
 * Operation, Detail).
 */
public class ExplainHelper {

  /** Makes the statement record its plan. */
  public static boolean prepare(ParsedExplain explain, JdbcStatement statement) {
    statement.setPlan(new java.util.Vector<String[]>());
    return true;
  }

  /** Errors of a statement that records no plan are raised; a plan is given even when the run failed. */
  public static boolean rethrowsErrors(JdbcStatement statement) {
    return statement.getPlan() == null;
  }

  public static QueryResult buildResult(JdbcStatement statement, QueryResult result) {
    ColumnDescriptor[] columns = { new ColumnDescriptor("Part", null), new ColumnDescriptor("Operation", null), new ColumnDescriptor("Detail", null) };
    QueryResult plan = new QueryResult(columns);
    for (String[] step : statement.getPlan()) {
      plan.addRow(step);
    }
    return plan;
  }
}
