/*
 * Collects a CREATE TABLE's modifier, its column name and type pairs and its key names for
 * SqlTranslator to write. addColumn keeps keys in the order their columns are added. A visitor
 * sees the statement, then its table.
 */
package BrivaVex;

import java.util.Vector;

/**
 * CREATE [modifier] TABLE name (column type, ..., PRIMARY KEY (keys)); SqlTranslator writes it.
 */
public class TableStatement extends AbstractDatabaseObject {
  private String modifier = "";
  private Vector<String[]> columns = new Vector<String[]>();
  private Vector<String> keys = new Vector<String>();

  public TableStatement(QueryNode table) {
    super(null);
    setTable(table);
  }

  /** TEMP, TEMPORARY, or "". */
  public String getModifier() {
    return modifier;
  }

  public void setModifier(String modifier) {
    // Null becomes "", so getModifier never returns null.
    this.modifier = modifier == null ? "" : modifier;
  }

  public void addColumn(String name, String type, boolean key) {
    columns.add(new String[] { name, type });
    if (key) {
      keys.add(name);
    }
  }

  /** Name and type of each column. */
  public Vector<String[]> getColumnDefinitions() {
    return columns;
  }

  public Vector<String> getKeys() {
    return keys;
  }

  @Override
  public void execute(StatementVisitor visitor) throws Exception {
    visitor.visit(this);
    visitor.visit(getTable());
  }

  @Override
  public Object clone() {
    TableStatement copy = new TableStatement(getTable());
    copy.copyFrom(this);
    // New vectors keep a later addColumn on either copy from reaching the other, while the
    // String[] pairs themselves stay shared.
    copy.modifier = modifier;
    copy.columns = new Vector<String[]>(columns);
    copy.keys = new Vector<String>(keys);
    return copy;
  }
}
