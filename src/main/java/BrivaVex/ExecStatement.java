/*
 * Parses an EXEC or EXECUTE statement from a token stream into a procedure name and a list of
 * parameter rows. Each row is an Identifier that carries its value expression. A visitor sees the
 * statement, then its table, then each parameter in the order they were written. Cloning makes a
 * bare statement and fills it through copyFrom.
 */
package BrivaVex;

/**
 * EXEC|EXECUTE procedure [@]name = value, ...: the procedure is the statement's table, each named
 * parameter a column (name without '@') holding its value.
 */
public class ExecStatement extends AbstractDatabaseObject {
  private CloneableList<Row> parameters = new CloneableList<Row>();

  /**
   * Builds an empty statement without parsing; clone uses it before copyFrom fills it in.
   */
  public ExecStatement(DatabaseContext context) {
    super(context);
  }

  public ExecStatement(ResultWrapper text, DatabaseContext context) throws Exception {
    super(context);
    // Consumes the EXEC keyword token, so the qualified-name parser starts at the procedure name.
    text.getNextRow(); // EXEC
    table = ParserUtils.parseQualifiedName(text, context);
    if (StringUtils.isNullOrEmpty(table.getName())) {
      throw text.createError(MessageFormatter.format("Expected procedure name but statement ended prematurely."));
    }
    name = table.getName();
    while (!text.getCurrentRow().isEmpty() && !text.isOpen()) {
      Token param = text.getNextRow();
      // A token counts as named only when it is a Parameter token beginning with '@'; any other
      // token must be an Identifier, or parsing fails.
      boolean named = param.kind == TokenType.Parameter && param.text.startsWith("@");
      if (!named && param.kind != TokenType.Identifier) {
        throw text.createError(MessageFormatter.format("Expected parameter name but found '{0}'.", param.text));
      }
      text.setCommand("=");
      Expression value = ParserUtils.parseValue(text);
      if (value == null) {
        throw text.createError(MessageFormatter.format("Expected value but statement ended prematurely."));
      }
      // The '@' is dropped, so "@id = 5" and "id = 5" both give a column called "id".
      parameters.add(new Identifier(named ? param.text.substring(1) : param.text, value));
      // Only a comma continues the list; any other token ends it and is left as the current row.
      if (!text.getCurrentRow().equalsText(",")) {
        break;
      }
      text.getNextRow();
    }
  }

  @Override
  public void execute(StatementVisitor visitor) throws Exception {
    visitor.visit(this);
    visitor.visit(table);
    for (Row parameter : parameters) {
      parameter.execute(visitor);
    }
  }

  /** The named parameters. */
  @Override
  public CloneableList<Row> createColumnList() {
    // Returns the live list, so a caller's changes alter the statement's parameters.
    return parameters;
  }

  @Override
  public void setColumnList(CloneableList<Row> columns) {
    parameters = columns;
  }

  @Override
  public Object clone() {
    ExecStatement copy = new ExecStatement(connection);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(AbstractDatabaseObject other) {
    super.copyFrom(other);
    // Copies the base fields first, then takes the other statement's parameters through a clone of
    // its list.
    parameters = (CloneableList<Row>) ((ExecStatement) other).parameters.clone();
  }
}
