/*
 * Wraps one inner expression, with a flag for NOT. Cloning builds a copy with a null inner and
 * sets it in copyFrom.
 */
package BrivaVex;

/**
 * A condition in parentheses, "( inner )", or negated, "NOT ( inner )".
 */
public class GroupedExpression extends Condition {
  private Expression inner;
  private boolean negated;

  public GroupedExpression(Expression inner, boolean negated) {
    this.inner = inner;
    this.negated = negated;
  }

  public Expression getInner() {
    return inner;
  }

  public boolean isNegated() {
    return negated;
  }

  @Override
  public Object clone() {
    GroupedExpression copy = new GroupedExpression(null, negated);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(Expression another) {
    GroupedExpression g = (GroupedExpression) another;
    // Copies only the inner expression, through its clone(), and the negation flag; no base-class
    // state is copied here.
    inner = (Expression) g.inner.clone();
    negated = g.negated;
  }
}
