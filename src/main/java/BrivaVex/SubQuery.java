package BrivaVex;

/**
 * The OUTPUT clause of an INSERT (before VALUES) or UPDATE (after SET): the columns it returns.
 */
public class SubQuery implements DeepCloneable {
  private final CloneableList<Row> columns;

  public SubQuery(CloneableList<Row> columns) {
    this.columns = columns;
  }

  public CloneableList<Row> getColumns() {
    return columns;
  }

  @Override
  public Object clone() {
    return new SubQuery((CloneableList<Row>) columns.clone());
  }
}
