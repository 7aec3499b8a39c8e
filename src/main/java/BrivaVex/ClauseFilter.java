package BrivaVex;

/**
 * A condition the source does not take, left to the client.
 */
public class ClauseFilter {
  private Expression expression;
  private ClauseType type;

  public ClauseFilter(Expression expression, ClauseType type) {
    this.expression = expression;
    this.type = type;
  }

  public Expression getExpression() {
    return expression;
  }

  public ClauseType getType() {
    return type;
  }
}
