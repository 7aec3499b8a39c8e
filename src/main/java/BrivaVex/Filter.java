package BrivaVex;

/**
 * An ORDER BY item: an expression, ascending or descending. A UNION keeps its own list, because
 * its ORDER BY sorts the whole result.
 */
public class Filter implements DeepCloneable {
  private final Expression expression;
  private final boolean descending;

  public Filter(Expression expression, boolean descending) {
    this.expression = expression;
    this.descending = descending;
  }

  public Expression getExpression() {
    return expression;
  }

  public boolean isDescending() {
    return descending;
  }

  @Override
  public Object clone() {
    return new Filter((Expression) expression.clone(), descending);
  }
}
