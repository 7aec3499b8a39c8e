package BrivaVex;

/**
 * A node of an SQL expression: values, columns, functions, conditions.
 */
public abstract class Expression extends AbstractNode {

  /** The node's value; a node that is not a written or bound value has none (a NULL value). */
  @Override
  public TableRef getTarget() {
    return TableRef.nullValue();
  }

  @Override
  public boolean isResolved() {
    return false;
  }

  @Override
  protected void copyFrom(AbstractNode another) {
    copyFrom((Expression) another);
  }

  protected abstract void copyFrom(Expression another);

  /** The node as SQL text. */
  @Override
  public String toString() {
    return SqlTranslator.getInstance().toSql(this);
  }
}
