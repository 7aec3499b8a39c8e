package BrivaVex;

/**
 * Whether a runner can describe its plan: the driver's own engine can; a cache database runs SQL itself.
 */
public class ExplainSupport {
  public static boolean isSupported(StatementRunner runner) {
    return runner instanceof StatementContext;
  }
}
