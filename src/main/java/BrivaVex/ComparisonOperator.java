package BrivaVex;

/**
 * Operators between the two sides of a comparison, with their SQL text.
 */
public enum ComparisonOperator {
  EQUAL("="), NOT_EQUAL("<>"), LESS("<"), GREATER(">"), LESS_EQUAL("<="), GREATER_EQUAL(">="),
  LIKE("LIKE"), NOT_LIKE("NOT LIKE"), IN("IN"), NOT_IN("NOT IN"), IS("IS"), IS_NOT("IS NOT");

  private final String text;

  ComparisonOperator(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
