package BrivaVex;

/**
 * Has a statement record its plan while it runs, and gives the plan as rows (Part: API or CLIENT,
 * Operation, Detail); with EXPLAIN's FileName the rows are also written to that file, a line each.
 */
public class ExplainHelper {

  /** Makes the statement record its plan. */
  public static boolean prepare(ParsedExplain explain, JdbcStatement statement) {
    statement.setPlan(new java.util.Vector<String[]>());
    statement.setPlanFile(explain.getOption("FileName"));
    return true;
  }

  /** Errors of a statement that records no plan are raised; a plan is given even when the run failed. */
  public static boolean rethrowsErrors(JdbcStatement statement) {
    return statement.getPlan() == null;
  }

  public static QueryResult buildResult(JdbcStatement statement, QueryResult result) throws DriverException {
    ColumnDescriptor[] columns = { new ColumnDescriptor("Part", null), new ColumnDescriptor("Operation", null), new ColumnDescriptor("Detail", null) };
    QueryResult plan = new QueryResult(columns);
    StringBuilder text = new StringBuilder("Part\tOperation\tDetail" + System.lineSeparator());
    for (String[] step : statement.getPlan()) {
      plan.addRow(step);
      text.append(String.join("\t", step)).append(System.lineSeparator());
    }
    if (!SettingsUtil.isEmpty(statement.getPlanFile())) {
      try {
        java.nio.file.Files.writeString(java.nio.file.Paths.get(statement.getPlanFile()), text);
      } catch (java.io.IOException ex) {
        throw new DriverException("EXPLAIN", "Unable to write the EXPLAIN result to the file " + statement.getPlanFile() + ": " + ex.getMessage());
      }
    }
    return plan;
  }
}
