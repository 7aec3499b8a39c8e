/*
 * Joins two conditions with a logical operator, such as LogicalOperator.And, into one node of a
 * condition tree. Cloning makes an empty node and copyFrom clones both sides, so the copy can
 * change without touching the original.
 */
package BrivaVex;

/**
 * left AND right, left OR right.
 */
public class CompoundCondition extends Condition {
  private Condition left;
  private LogicalOperator operator;
  private Condition right;

  public CompoundCondition(Condition left, LogicalOperator operator, Condition right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  public Condition getLeft() {
    return left;
  }

  public LogicalOperator getOperator() {
    return operator;
  }

  public Condition getRight() {
    return right;
  }

  @Override
  public Object clone() {
    CompoundCondition copy = new CompoundCondition(null, operator, null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(Expression another) {
    CompoundCondition c = (CompoundCondition) another;
    left = (Condition) c.left.clone();
    operator = c.operator;
    right = (Condition) c.right.clone();
  }
}
