package BrivaVex;

/**
 * The columns of a table, as SchemaInfo holds them.
 */
public class ColumnSet extends SchemaInfo {
  public ColumnSet(ColumnDescriptor[] columns) {
    super(columns);
  }
}
