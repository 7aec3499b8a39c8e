package BrivaVex;

/**
 * A column wrapped in a grouping, whose inner expression the filter conversion reads. The parser makes none.
 */
public abstract class WrappedColumn extends Expression {
  public abstract Expression getExpression();
}
