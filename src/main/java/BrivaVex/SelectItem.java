package BrivaVex;

/**
 * A column of a statement (also called Row): a column name, a function, or a value with a name.
 * In INSERT and UPDATE the column carries the value written for it; in SELECT a value item is
 * "value AS name".
 */
public abstract class SelectItem extends Condition {
  protected String name;
  protected String alias;
  protected QueryNode table;
  protected Expression value;

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  /** The table the column is qualified with, or null. */
  public QueryNode getTable() {
    return table;
  }

  /** The value given for the column, or null. */
  public Expression getValue() {
    return value;
  }

  public Expression getExpressions() {
    return value;
  }

  public void execute(StatementVisitor visitor) throws Exception {
    visitor.visit(this);
  }

  @Override
  protected void copyFrom(Expression another) {
    SelectItem item = (SelectItem) another;
    name = item.name;
    alias = item.alias;
    table = item.table;
    value = item.value == null ? null : (Expression) item.value.clone();
  }
}
