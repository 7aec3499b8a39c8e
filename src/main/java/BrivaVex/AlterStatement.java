package BrivaVex;

/**
 * ALTER TABLE name ADD column type, or ALTER TABLE name ALTER COLUMN column SET DATA TYPE type; SqlTranslator writes it.
 */
public class AlterStatement extends AbstractDatabaseObject {
  private final Action action;

  public AlterStatement(QueryNode table, AlterType type, String column, String columnType) {
    super(null);
    setTable(table);
    action = new Action(type, column, columnType);
  }

  public Action getAction() {
    return action;
  }

  @Override
  public void execute(StatementVisitor visitor) throws Exception {
    visitor.visit(this);
    visitor.visit(getTable());
  }

  @Override
  public Object clone() {
    return new AlterStatement(getTable(), action.type, action.column, action.columnType);
  }

  /** The change to one column. */
  public static class Action {
    private final AlterType type;
    private final String column;
    private final String columnType;

    Action(AlterType type, String column, String columnType) {
      this.type = type;
      this.column = column;
      this.columnType = columnType;
    }

    public AlterType getType() {
      return type;
    }

    public String getColumn() {
      return column;
    }

    public String getColumnType() {
      return columnType;
    }
  }
}
