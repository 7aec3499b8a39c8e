package BrivaVex;

/**
 * AND / OR between two conditions.
 */
public enum LogicalOperator {
  And, Or
}
