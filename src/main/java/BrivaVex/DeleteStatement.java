/*
 * Parses DELETE [FROM] table [WHERE condition] from a token stream and holds the table and an
 * optional where condition. Visiting goes to the statement, then its table, then the condition
 * when there is one. Key conditions are ANDed onto any existing condition, and cloning deep-copies
 * it.
 */
package BrivaVex;

/**
 * DELETE [FROM] table [WHERE condition].
 */
public class DeleteStatement extends AbstractDatabaseObject {
  private Condition whereClause;

  public DeleteStatement(DatabaseContext context) {
    super(context);
  }

  public DeleteStatement(ResultWrapper text, DatabaseContext context) throws Exception {
    super(context);
    text.getNextRow(); // DELETE
    // FROM is optional, so both DELETE FROM t and DELETE t reach the table name.
    if (text.getCurrentRow().isIdentifierNamed("FROM")) {
      text.getNextRow();
    }
    table = ParserUtils.parseTableIdentifier(text, context);
    if (StringUtils.isNullOrEmpty(table.getName())) {
      throw text.createError(MessageFormatter.format("Expected table name but statement ended prematurely."));
    }
    name = table.getName();
    whereClause = ParserUtils.parseWhere(text, this);
    ParserUtils.finishStatement(this, text);
  }

  @Override
  public void execute(StatementVisitor visitor) throws Exception {
    visitor.visit(this);
    visitor.visit(table);
    if (whereClause != null) {
      visitor.visit(whereClause);
    }
  }

  @Override
  public Condition getKeyInfo() {
    return whereClause;
  }

  @Override
  public void setKeyInfo(Condition keyInfo) {
    whereClause = keyInfo;
  }

  @Override
  public void addKeyInfo(Condition keyInfo) {
    // With no condition the key becomes the condition; otherwise the two are ANDed, e.g. a = 1
    // plus b = 2 gives a = 1 AND b = 2.
    whereClause = whereClause == null ? keyInfo : new CompoundCondition(whereClause, LogicalOperator.And, keyInfo);
  }

  @Override
  public Object clone() {
    DeleteStatement copy = new DeleteStatement(connection);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(AbstractDatabaseObject other) {
    super.copyFrom(other);
    DeleteStatement d = (DeleteStatement) other;
    whereClause = d.whereClause == null ? null : (Condition) d.whereClause.clone();
  }
}
