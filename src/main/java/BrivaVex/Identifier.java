package BrivaVex;

/**
 * A column name, maybe qualified with a table ("t.a", "*", "t.*"), maybe with a value.
 */
public class Identifier extends Row {

  public Identifier(String name) {
    this(null, name, null);
  }

  public Identifier(String name, Expression value) {
    this(null, name, value);
  }

  public Identifier(String tableName, String name, Expression value) {
    this.table = tableName == null ? null : QueryNode.newBuilder(tableName).build();
    this.name = name;
    this.value = value;
  }

  public String getTableName() {
    return table == null ? null : table.getName();
  }

  @Override
  public Object clone() {
    Identifier copy = new Identifier(name);
    copy.copyFrom(this);
    return copy;
  }
}
