package BrivaVex;

/**
 * A statement's SQL text with its kind and, once parsed, its statement tree (also called SqlQuery).
 * SqlParser.parse(sql) is the parse entry.
 */
public class SqlParser implements Cloneable {
  private final String text;
  private final QueryType type;
  private AbstractDatabaseObject statement;
  private ParsedExplain explain = null;

  /** Text that is run as it is (not parsed), with the kind the caller gives it; nothing reads the context yet. */
  public SqlParser(String text, DatabaseContext context, QueryType type) {
    // The statement tree stays null, so getStatement() gives null and isSimple() is true.
    this.text = text;
    this.type = type;
  }

  public SqlParser(AbstractDatabaseObject statement) {
    // The text is the tree's own toString(), and the kind is taken from the tree.
    this(statement.toString(), null, kindOf(statement));
    this.statement = statement;
  }

  /**
   * Parses one statement (SELECT, INSERT, UPDATE, DELETE, EXEC, TRUNCATE, NativeExecute, or
   * EXPLAIN before a statement), optionally ended by ';'.
   */
  public static SqlParser parse(String sql) throws DriverException {
    try {
      ResultWrapper text = new ResultWrapper(sql);
      SqlParser query = parse(sql, text);
      // Past the statement only the end of the text may remain; a leftover token fails with its
      // text.
      if (text.isOpen()) {
        text.getNextRow();
      }
      if (!text.getCurrentRow().isEmpty()) {
        throw text.createError(MessageFormatter.format("Unexpected token encountered: [{0}].", text.getCurrentRow().text));
      }
      return query;
    } catch (DriverException ex) {
      // Driver errors pass unchanged; any other exception becomes an SQL-category error that keeps
      // the cause.
      throw ex;
    } catch (Exception ex) {
      throw new DriverException(ErrorCategory.SQL.name(), ex.getMessage(), ex);
    }
  }

  /** A statement, or EXPLAIN [(Name = 'value', ...)] followed by a statement (or by nothing). */
  private static SqlParser parse(String sql, ResultWrapper text) throws Exception {
    if (text.getCurrentRow().isIdentifierNamed("EXPLAIN")) {
      text.getNextRow();
      // This is a SqlQuery so callers can cast the result of parse().
      SqlParser query = new SqlQuery(sql, null, QueryType.EXPLAIN);
      query.explain = new ParsedExplain();
      if (text.getCurrentRow().equals(Token.OPEN_PAREN)) {
        text.getNextRow();
        do {
          String name = text.getNextRow().text;
          text.setCommand("=");
          // The name is upper-cased, so option lookups by upper-case name find it whatever case
          // was written.
          query.explain.options.put(name.toUpperCase(), text.getNextRow().text);
        } while (text.getNextRow().equalsText(","));
        // The token that ended the comma loop must be ')'.
        if (!text.getMetadata().equals(Token.CLOSE_PAREN)) {
          throw text.createError(MessageFormatter.format("Expected ')'. Found: {0}", text.getMetadata().text));
        }
      }
      // The statement to explain is parsed only when tokens remain; a bare EXPLAIN leaves
      // explain.query and statement null.
      if (!text.getCurrentRow().isEmpty() && !text.isOpen()) {
        query.explain.query = (SqlQuery) parse(sql, text);
        // The explained tree also becomes this statement, so getCriteria and getTable see it,
        // while getSelect still gives null because explain is set.
        query.statement = ((SqlParser) query.explain.query).statement;
      }
      return query;
    }
    AbstractDatabaseObject statement = ParserUtils.parseStatement(text, null);
    SqlParser query = new SqlQuery(sql, null, kindOf(statement));
    query.statement = statement;
    return query;
  }

  /** The EXPLAIN of an EXPLAIN statement, or null. */
  public ParsedExplain getExplain() {
    return explain;
  }

  /** The SELECT of the statement, or null for any other statement. */
  public SelectStatement getSelect() {
    // An EXPLAIN of a SELECT also gives null.
    return statement instanceof SelectStatement && explain == null ? (SelectStatement) statement : null;
  }

  private static QueryType kindOf(AbstractDatabaseObject s) {
    // TableStatement and AlterStatement fall through to UNKNOWN.
    return s instanceof SelectStatement ? QueryType.SELECT
        : s instanceof InsertStatement ? QueryType.INSERT
        : s instanceof UpdateStatement ? QueryType.UPDATE
        : s instanceof DeleteStatement ? QueryType.DELETE
        : s instanceof ExecStatement ? QueryType.EXEC
        : s instanceof PartitionedTableStatement ? QueryType.TRUNCATE
        : s instanceof NativeStatement ? QueryType.NATIVE : QueryType.UNKNOWN;
  }

  /** The statement tree; null for text that was not parsed. For EXPLAIN, the explained statement. */
  public AbstractDatabaseObject getStatement() {
    return statement;
  }

  public QueryType getQueryType() {
    return type;
  }

  public QueryType getType() {
    return getQueryType();
  }

  public boolean isProcedureCall() {
    return statement instanceof ExecStatement;
  }

  /** The statement's WHERE condition, or null. */
  public Condition getCriteria() {
    return statement == null ? null : statement.getKeyInfo();
  }

  public Condition getFilter() {
    return getCriteria();
  }

  /** The statement's table (the procedure of an EXEC), or null; an INSERT's or UPDATE's table holds the SELECT that gives its rows. */
  public QueryNode getTable() {
    QueryNode table = statement == null ? null : statement.getTable();
    AbstractDatabaseObject source = statement instanceof InsertStatement ? ((InsertStatement) statement).selectSource
        : statement instanceof UpdateStatement ? ((UpdateStatement) statement).getFromSelect() : null;
    // An INSERT ... SELECT or UPDATE with a FROM select gives a new node that carries the table's
    // alias, schema and name and nests the SELECT.
    return source instanceof SelectStatement ? QueryNode.builderOf(table.getAlias(), table.getSchema(), table.getName()).nested(source).build() : table;
  }

  public QueryNode getSource() {
    return getTable();
  }

  /** The statement, as the readers of its columns take it. */
  public AbstractDatabaseObject getColumns() {
    return statement;
  }

  /** Whether the statement names no table to filter (a procedure call, or text that was not parsed). */
  public boolean isSimple() {
    return statement == null || isProcedureCall();
  }

  /** The ? and @name parameters of the statement, in the order they are written; bind with setValue. */
  public CloneableList<ValueExpression> getParameters() {
    // A fresh translator is used on each call; without a tree the list is empty.
    SqlTranslator translator = SqlTranslator.getInstance();
    if (statement != null) {
      translator.translate(statement);
    }
    return translator.getParameters();
  }

  @Override
  public Object clone() {
    try {
      SqlParser copy = (SqlParser) super.clone();
      // The copy gets its own clone of the tree; the explain object stays shared.
      copy.statement = statement == null ? null : (AbstractDatabaseObject) statement.clone();
      return copy;
    } catch (CloneNotSupportedException ex) {
      // The class implements Cloneable, so this path is not expected.
      throw new IllegalStateException(ex);
    }
  }

  @Override
  public String toString() {
    return text;
  }
}
