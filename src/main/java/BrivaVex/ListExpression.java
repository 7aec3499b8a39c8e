/*
 * Holds the item expressions of a parenthesized list and copies them deeply: clone makes an empty
 * instance, and copyFrom fills it with a clone of each item.
 */
package BrivaVex;

/**
 * The list of an IN: ( item, item, ... ).
 */
public class ListExpression extends Expression {
  private Expression[] items;

  public ListExpression(Expression[] items) {
    this.items = items;
  }

  public Expression[] getItems() {
    return items;
  }

  @Override
  public Object clone() {
    // The null array never survives, because copyFrom replaces items at once.
    ListExpression copy = new ListExpression(null);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(Expression another) {
    // The argument must be a ListExpression, or the cast fails.
    Expression[] from = ((ListExpression) another).items;
    items = new Expression[from.length];
    for (int i = 0; i < from.length; i++) {
      items[i] = (Expression) from[i].clone();
    }
  }
}
