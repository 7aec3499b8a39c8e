package BrivaVex;

/**
 * Two sides and an operator: the comparison under the name UpdateStatement uses (ComparisonCondition).
 */
public interface BinaryExpression {
  Expression getLeft();

  Expression getRight();

  ComparisonOperator getOperator();

  String getOperatorText();
}
