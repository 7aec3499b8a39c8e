package BrivaVex;

/**
 * Exception thrown when rsb:break is called outside a enum or call.
 */
public class BreakException extends SqlSyntaxException {
  /**
   * The reported tag name is always rsb:break, whatever the location.
   */
  public BreakException(StatementNode location) {
    super("rsb:break", "rsb:break can only be used within a enum or call", location);
  }
}
