package BrivaVex;

/**
 * The columns and inputs a query can filter on, as SchemaInfo holds them.
 */
public class QueryParameters extends SchemaInfo {
  public QueryParameters(ColumnDescriptor[] columns) {
    super(columns);
  }

  public QueryParameters(ColumnDescriptor[] columns, ColumnDescriptor[] inputs) {
    super(columns, inputs);
  }
}
