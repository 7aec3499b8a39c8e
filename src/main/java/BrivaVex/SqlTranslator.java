/*
 * Writes a parsed statement or expression tree back out as SQL text, appending to one
 * StringBuilder that translate and toSql empty before each run. statement picks a writer by the
 * node's class, and those writers share table, columns, where and expression, which recurses
 * through conditions, functions and lists. Every name passes through name, which uses the
 * dialect's quoting when an environment is set and square brackets otherwise. Parameters named ?
 * or @... are collected as they are written, so their order matches the text.
 */
package BrivaVex;

import java.util.List;

/**
 * Writes a statement tree as SQL text that parses again to the same tree; collects the ?/@name
 * parameters in the order it writes them.
 */
public class SqlTranslator {
  /**
   * Both buffers are reused by every translation and cleared at its start, so getText and
   * getParameters show only the last call.
   */
  private final StringBuilder sb = new StringBuilder();
  private final CloneableList<ValueExpression> parameters = new CloneableList<ValueExpression>();

  public static SqlTranslator getInstance() {
    return new SqlTranslator();
  }

  // names and parameters as a dialect writes them; CREATE TABLE and ALTER TABLE
  private BaseDialect environment;

  /**
   * Takes the dialect from the context so names and parameters are written in its form;
   * getInstance leaves environment null, which gives the bracket quoting of name.
   */
  public static SqlTranslator create(QueryContext context) {
    SqlTranslator translator = new SqlTranslator();
    translator.setEnvironment(context.getEnvironment());
    return translator;
  }

  public void setEnvironment(BaseDialect environment) {
    this.environment = environment;
  }

  private void table(TableStatement s) {
    // The modifier and its trailing space appear only when it is non-empty, e.g. modifier M gives
    // "CREATE M TABLE ".
    sb.append("CREATE ").append(s.getModifier().isEmpty() ? "" : s.getModifier() + " ").append("TABLE ");
    table(s.getTable());
    String separator = " (";
    // Each definition is a pair: the name at [0], quoted by name, and the type text at [1],
    // written as it is.
    for (String[] column : s.getColumnDefinitions()) {
      sb.append(separator).append(name(column[0])).append(' ').append(column[1]);
      separator = ", ";
    }
    // Keys go inside the column parentheses, e.g. columns a INT, b INT with key a give " (a INT, b
    // INT, PRIMARY KEY (a))"; the second closing parenthesis is added only when keys exist.
    for (int i = 0; i < s.getKeys().size(); i++) {
      sb.append(i == 0 ? ", PRIMARY KEY (" : ", ").append(name(s.getKeys().get(i)));
    }
    sb.append(s.getKeys().isEmpty() ? ")" : "))");
  }

  private void alter(AlterStatement s) {
    sb.append("ALTER TABLE ");
    table(s.getTable());
    AlterStatement.Action a = s.getAction();
    // ADD_COLUMN writes "ADD col type"; any other action type writes "ALTER COLUMN col SET DATA
    // TYPE type".
    sb.append(a.getType() == AlterType.ADD_COLUMN ? " ADD " : " ALTER COLUMN ").append(name(a.getColumn()))
        .append(a.getType() == AlterType.ADD_COLUMN ? " " : " SET DATA TYPE ").append(a.getColumnType());
  }

  public void translate(AbstractDatabaseObject statement) {
    sb.setLength(0);
    parameters.clear();
    statement(statement);
  }

  public String getText() {
    return sb.toString();
  }

  public String toSql(AbstractDatabaseObject statement) {
    translate(statement);
    return getText();
  }

  public String toSql(Expression expression) {
    sb.setLength(0);
    parameters.clear();
    expression(expression);
    return getText();
  }

  /** The parameters met by the last translation. */
  public CloneableList<ValueExpression> getParameters() {
    return parameters;
  }

  /**
   * The first matching class wins, so a type tested earlier takes precedence over any supertype of
   * it tested later.
   */
  private void statement(AbstractDatabaseObject s) {
    if (s instanceof SelectStatement) {
      select((SelectStatement) s);
    } else if (s instanceof InsertStatement) {
      insert((InsertStatement) s);
    } else if (s instanceof UpdateStatement) {
      update((UpdateStatement) s);
    } else if (s instanceof DeleteStatement) {
      sb.append("DELETE FROM ");
      table(s.getTable());
      where(s.getKeyInfo());
    } else if (s instanceof ExecStatement) {
      sb.append("EXEC ");
      table(s.getTable());
      // Writes the procedure's arguments as " @a = 1, @b = 2".
      String separator = " @";
      for (Row p : s.createColumnList()) {
        sb.append(separator).append(name(p.getName())).append(" = ");
        expression(p.getValue());
        separator = ", @";
      }
    } else if (s instanceof PartitionedTableStatement) {
      truncate((PartitionedTableStatement) s);
    } else if (s instanceof TableStatement) {
      table((TableStatement) s);
    } else if (s instanceof AlterStatement) {
      alter((AlterStatement) s);
    } else if (s instanceof NativeStatement) {
      sb.append("NativeExecute ");
      // The native text becomes a quoted string literal, so literal doubles any single quote
      // inside it.
      literal(new TableRef(SystemType.STRING, ((NativeStatement) s).getNativeStatement()));
    } else {
      throw new IllegalArgumentException("No SQL form for " + s.getClass().getSimpleName());
    }
  }

  private void select(SelectStatement s) {
    if (s instanceof CompositeNode) {
      CompositeNode c = (CompositeNode) s;
      side(c.getPrimary(), false);
      // The operator name is written with underscores as spaces, e.g. UNION_ALL becomes "UNION
      // ALL"; the ORDER BY after it comes from the composite's own filters.
      sb.append(' ').append(c.getOperator().name().replace('_', ' ')).append(' ');
      side(c.getSecondary(), true);
    } else {
      sb.append("SELECT ");
      columns(s.getColumns());
      // With no table the FROM clause is left out, as in SELECT 1.
      if (s.getTable() != null) {
        sb.append(" FROM ");
        table(s.getTable());
      }
      where(s.getKeyInfo());
    }
    String separator = " ORDER BY ";
    for (Filter f : s.getFilters()) {
      sb.append(separator);
      expression(f.getExpression());
      sb.append(f.isDescending() ? " DESC" : "");
      separator = ", ";
    }
  }

  private void side(SelectStatement s, boolean right) {
    // A side with its own ORDER BY is parenthesised so the ordering stays with it; a composite on
    // the right is parenthesised to keep "a UNION (b EXCEPT c)" grouped, while one on the left
    // already reads in order.
    boolean parens = !s.getFilters().isEmpty() || (right && s instanceof CompositeNode);
    sb.append(parens ? "(" : "");
    select(s);
    sb.append(parens ? ")" : "");
  }

  private void insert(InsertStatement s) {
    sb.append(s.getKeyword()).append(" INTO ");
    table(s.getTable());
    // DEFAULT VALUES ends the statement, before any column list.
    if (s.isDefaultValues()) {
      sb.append(" DEFAULT VALUES");
      return;
    }
    if (!s.createColumnList().isEmpty()) {
      sb.append(" (");
      names(s.createColumnList());
      sb.append(')');
    }
    // INSERT ... SELECT writes the nested statement and returns, so neither OUTPUT nor VALUES
    // follows.
    if (s.selectSource != null) {
      sb.append(' ');
      statement(s.selectSource);
      return;
    }
    output(s.getQuery());
    String separator = " VALUES ";
    // Each value list is one parenthesised row: "VALUES (1, 2), (3, 4)".
    for (Expression[] values : s.getValueLists()) {
      sb.append(separator).append('(');
      list(java.util.Arrays.asList(values));
      sb.append(')');
      separator = ", ";
    }
  }

  private void update(UpdateStatement s) {
    sb.append("UPDATE ");
    table(s.getTable());
    CloneableList<Row> columns = s.createColumnList();
    // The parenthesised column-list form is used when values come from a select, when there are no
    // columns, or when the first column has no value; that form writes no SET, OUTPUT, FROM or
    // WHERE.
    if (s.getFromSelect() != null || columns.isEmpty() || columns.get(0).getValue() == null) {
      sb.append(" (");
      names(columns);
      sb.append(')');
      if (s.getFromSelect() != null) {
        sb.append(" = ");
        select(s.getFromSelect());
      }
      return;
    }
    // Otherwise the order is SET a = 1, b = 2, then OUTPUT, the FROM list and WHERE.
    String separator = " SET ";
    for (Row column : columns) {
      sb.append(separator);
      expression(column);
      sb.append(" = ");
      expression(column.getValue());
      separator = ", ";
    }
    output(s.getTop());
    separator = " FROM ";
    for (QueryNode from : s.getFromTables()) {
      sb.append(separator);
      table(from);
      separator = ", ";
    }
    where(s.getKeyInfo());
  }

  private void truncate(PartitionedTableStatement s) {
    sb.append("TRUNCATE TABLE ");
    table(s.getTable());
    if (s.getPartitions() != null) {
      String separator = " WITH (PARTITIONS (";
      for (NamedValue p : s.getPartitions()) {
        // Gives " WITH (PARTITIONS (p1, p2 TO p3))" for p2 aliased as p3.
        sb.append(separator).append(p.getName()).append(p.isAliased() ? " TO " + p.getAlias() : "");
        separator = ", ";
      }
      sb.append("))");
    }
  }

  private void output(SubQuery output) {
    if (output != null) {
      sb.append(" OUTPUT ");
      columns(output.getColumns());
    }
  }

  private void where(Condition condition) {
    if (condition != null) {
      sb.append(" WHERE ");
      expression(condition);
    }
  }

  private void table(QueryNode t) {
    // A nested query is written in parentheses in place of a name.
    if (t.hasNestedQuery()) {
      sb.append('(');
      statement(t.getNestedQuery());
      sb.append(')');
    } else {
      // Alias, then schema, each with a trailing dot, come before the name; a null part is
      // skipped.
      for (String part : new String[] {t.getAlias(), t.getSchema()}) {
        if (part != null) {
          sb.append(name(part)).append('.');
        }
      }
      sb.append(name(t.getName()));
    }
    // The table name is added after when there is a nested query or it differs from the name: name
    // t with table name u gives "t u".
    if (t.getTableName() != null && (t.hasNestedQuery() || !t.getTableName().equals(t.getName()))) {
      sb.append(' ').append(name(t.getTableName()));
    }
  }

  /** Select-list columns: column [AS alias], function [AS alias], value [AS name]. */
  private void columns(List<Row> columns) {
    String separator = "";
    for (Row column : columns) {
      sb.append(separator);
      // A value column that is not a function is written by its value and named by its alias, else
      // its own name, e.g. value 5 named n gives "5 AS n"; other columns get AS only from an
      // alias.
      boolean value = column.getValue() != null && !(column instanceof FunctionItem);
      expression(value ? column.getValue() : column);
      String as = column.getAlias() != null ? column.getAlias() : value ? column.getName() : null;
      if (!StringUtils.isEmpty(as)) {
        sb.append(" AS ").append(name(as));
      }
      separator = ", ";
    }
  }

  private void names(List<Row> columns) {
    String separator = "";
    for (Row column : columns) {
      sb.append(separator).append(name(column.getName()));
      separator = ", ";
    }
  }

  private void list(List<Expression> items) {
    String separator = "";
    for (Expression e : items) {
      sb.append(separator);
      expression(e);
      separator = ", ";
    }
  }

  private void expression(Expression e) {
    if (e instanceof ValueExpression) {
      ValueExpression v = (ValueExpression) e;
      // Recorded before anything is written, so the list follows the text's order.
      if (v.hasName() && (v.getName().equals("?") || v.getName().startsWith("@"))) {
        parameters.add(v);
      }
      if (v.isResolved()) {
        literal(v.getTarget());
      } else {
        // An unnamed unresolved value is NULL; a collected parameter with a dialect set is
        // formatted with the dialect's column reference, and any other name is written as is.
        sb.append(!v.hasName() ? "NULL" : environment != null && parameters.contains(v) ? v.toFormattedName(environment.getColumnRef()) : v.getName());
      }
    } else if (e instanceof FunctionItem) {
      FunctionItem f = (FunctionItem) e;
      sb.append(f.getName()).append('(');
      list(f.getArguments());
      sb.append(')');
    } else if (e instanceof Identifier) {
      Identifier i = (Identifier) e;
      sb.append(i.getTableName() == null ? "" : name(i.getTableName()) + ".").append(name(i.getName()));
    } else if (e instanceof ComparisonCondition) {
      ComparisonCondition c = (ComparisonCondition) e;
      expression(c.getLeft());
      sb.append(' ').append(c.getOperatorText()).append(' ');
      expression(c.getRight());
    } else if (e instanceof CompoundCondition) {
      CompoundCondition c = (CompoundCondition) e;
      // Only an OR side under an AND is parenthesised, keeping precedence: "a = 1 AND (b = 2 OR c
      // = 3)"; other nesting is written flat.
      for (Condition side : new Condition[] {c.getLeft(), c.getRight()}) {
        boolean parens = c.getOperator() == LogicalOperator.And && side instanceof CompoundCondition
            && ((CompoundCondition) side).getOperator() == LogicalOperator.Or;
        sb.append(side == c.getRight() ? " " + c.getOperator().name().toUpperCase() + " " : "").append(parens ? "(" : "");
        expression(side);
        sb.append(parens ? ")" : "");
      }
    } else if (e instanceof GroupedExpression) {
      GroupedExpression g = (GroupedExpression) e;
      sb.append(g.isNegated() ? "NOT (" : "(");
      expression(g.getInner());
      sb.append(')');
    } else if (e instanceof ListExpression) {
      sb.append('(');
      list(java.util.Arrays.asList(((ListExpression) e).getItems()));
      sb.append(')');
    } else {
      throw new IllegalArgumentException("No SQL form for " + e.getClass().getSimpleName());
    }
  }

  private void literal(TableRef value) {
    switch (value.getValueType()) {
      case STRING:
        // Single quotes are doubled inside the literal, so it's becomes 'it''s'.
        sb.append('\'').append(value.asString("").replace("'", "''")).append('\'');
        break;
      case NULL:
        sb.append("NULL");
        break;
      default:
        // Other types are written by asString, without quotes.
        sb.append(value.asString(""));
    }
  }

  /** A name as written in SQL, in brackets where it is not a plain word. */
  private String name(String name) {
    // With a dialect set, every name but * goes through its quote.
    if (environment != null && !name.equals("*")) {
      return environment.quote(name);
    }
    // A plain word that is not in ParserUtils.RESERVED (compared upper-cased) stays bare; anything
    // else is bracketed with ] doubled, e.g. "my col" gives [my col] and a]b gives [a]]b].
    if (name.equals("*") || (name.matches("[A-Za-z_#][A-Za-z0-9_#@$]*") && !ParserUtils.RESERVED.contains(name.toUpperCase()))) {
      return name;
    }
    return "[" + name.replace("]", "]]") + "]";
  }
}
