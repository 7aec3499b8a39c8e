package BrivaVex;

/**
 * The columns of a table or procedure (its rsb:info attr and input elements), found by name.
 */
public class SchemaInfo {

  protected ColumnDescriptor[] columns;

  public SchemaInfo(ColumnDescriptor[] columns) {
    this.columns = columns == null ? new ColumnDescriptor[0] : columns;
  }

  /** The columns followed by the inputs. */
  public SchemaInfo(ColumnDescriptor[] columns, ColumnDescriptor[] inputs) {
    this.columns = new ColumnDescriptor[columns.length + inputs.length];
    System.arraycopy(columns, 0, this.columns, 0, columns.length);
    System.arraycopy(inputs, 0, this.columns, columns.length, inputs.length);
  }

  /** The index of the column of that name (without case), or -1. */
  public int findColumn(String name) {
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getName().equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  /** An attribute of the column at the index; null for no column. */
  public String getColumnAttribute(int index, String attr) {
    return index < 0 ? null : columns[index].getAttribute(attr);
  }

  /** The column of that name, or null. */
  public ColumnDescriptor get(String name) {
    int i = findColumn(name);
    return i < 0 ? null : columns[i];
  }

  /** The column of that name as a column written by a statement; an unknown name has no attributes. */
  public ColumnProperties getColumnProperties(String name) {
    ColumnDescriptor c = get(name);
    return new ColumnProperties(c == null ? name : c.getName(), c == null ? null : c.getAttributes());
  }
}
