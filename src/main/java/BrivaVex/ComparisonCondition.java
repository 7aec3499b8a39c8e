/*
 * Holds one comparison as a left expression, an operator and a right expression, and gets the
 * operator's SQL text from the operator enum. Cloning builds an empty copy and then copyFrom
 * clones both sides, so the copy shares no expression nodes with the original.
 */
package BrivaVex;

/**
 * left op right: =, <>, <, >, <=, >=, [NOT] LIKE, [NOT] IN (list), IS [NOT] NULL.
 */
public class ComparisonCondition extends Condition implements BinaryExpression {
  private Expression left;
  private ComparisonOperator operator;
  private Expression right;

  public ComparisonCondition(Expression left, ComparisonOperator operator, Expression right) {
    this.left = left;
    this.operator = operator;
    this.right = right;
  }

  @Override
  public Expression getLeft() {
    return left;
  }

  @Override
  public Expression getRight() {
    return right;
  }

  @Override
  public ComparisonOperator getOperator() {
    return operator;
  }

  @Override
  public String getOperatorText() {
    return operator.getText();
  }

  /**
   * Gives the column name only when the left side is a SelectItem; a literal or any other
   * expression gives null.
   */
  public String getLeftColumnName() {
    return left instanceof SelectItem ? ((SelectItem) left).getName() : null;
  }

  public String getRightColumnName() {
    return right instanceof SelectItem ? ((SelectItem) right).getName() : null;
  }

  @Override
  public Object clone() {
    ComparisonCondition copy = new ComparisonCondition(null, operator, null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(Expression another) {
    ComparisonCondition c = (ComparisonCondition) another;
    left = (Expression) c.left.clone();
    operator = c.operator;
    right = (Expression) c.right.clone();
  }
}
