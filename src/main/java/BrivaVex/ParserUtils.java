/*
 * Parses SQL text into statement objects by recursive descent over the tokens of a ResultWrapper.
 * parseStatement picks a statement kind from the leading keyword: SELECT is parsed here through
 * parseSelect, parseSelectTerm, the select list, FROM and WHERE, while other kinds go to their
 * statement classes' constructors with the same wrapper. Expressions are parsed in layers of
 * rising precedence: OR, then AND, then NOT, then comparisons, then single values, each layer
 * calling the next and folding repeated operators to the left. All methods are static and share
 * state only through the wrapper's position, so each call starts at the token where the previous
 * one stopped.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * The SQL parser: reads statements, clauses and expressions from a ResultWrapper's tokens.
 */
public final class ParserUtils {
  /** Words that end an expression or a name, so they are never read as a bare column or alias. */
  static final HashSet<String> RESERVED = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE",
      "AND", "OR", "NOT", "IN", "IS", "LIKE", "NULL", "AS", "ORDER", "BY", "ASC", "DESC", "UNION", "ALL",
      "EXCEPT", "INTERSECT", "INSERT", "INTO", "VALUES", "DEFAULT", "UPDATE", "SET", "DELETE", "EXEC",
      "EXECUTE", "TRUNCATE", "TABLE", "WITH", "OUTPUT", "TO", "GROUP", "HAVING", "JOIN", "ON", "EXPLAIN"));

  /**
   * The comparison operators that parseComparison matches against the text of an Operator token.
   */
  private static final ComparisonOperator[] SYMBOLIC = {ComparisonOperator.EQUAL, ComparisonOperator.NOT_EQUAL,
    ComparisonOperator.LESS, ComparisonOperator.GREATER, ComparisonOperator.LESS_EQUAL, ComparisonOperator.GREATER_EQUAL};

  /**
   * Private so the class is used only through its static methods.
   */
  private ParserUtils() {
  }

  /**
   * False for null, for "" and for text of only whitespace such as "   ".
   */
  public static boolean hasText(String s) {
    return s != null && s.trim().length() > 0;
  }

  private static boolean isKeyword(Token t, String word) {
    return t.isIdentifierNamed(word);
  }

  /**
   * A quoted identifier counts as a name even when it spells a reserved word. An unquoted one
   * counts only when its upper-cased text is not in RESERVED, so "where" never becomes an alias.
   * The empty token at the end of the text is never a name.
   */
  private static boolean isName(Token t) {
    return t.kind == TokenType.Identifier && !t.isEmpty()
        && (t.quoted || !RESERVED.contains(t.text.toUpperCase()));
  }

  /**
   * Returns the error instead of throwing it, so callers write "throw unexpected(...)". Running
   * out of tokens gets its own message, apart from a stray token.
   */
  private static Exception unexpected(ResultWrapper text, Token t) throws Exception {
    if (t.isEmpty()) {
      return text.createError("Expected value but statement ended prematurely.");
    }
    return text.createError(MessageFormatter.format("Unexpected token encountered: [{0}].", t.text));
  }

  /** Reads one statement of any kind the parser knows. */
  static AbstractDatabaseObject parseStatement(ResultWrapper text, DatabaseContext context) throws Exception {
    // Only peeked here; each statement constructor below receives the wrapper still positioned at
    // its keyword.
    Token t = text.getCurrentRow();
    // Tested first, with two tokens of lookahead, so a statement that opens with "(SELECT" is also
    // read as a query.
    if (startsSelect(text)) {
      return parseSelect(text, context);
    } else if (isKeyword(t, "INSERT")) {
      return new InsertStatement(text, context);
    } else if (isKeyword(t, "UPDATE")) {
      return new UpdateStatement(text, context);
    } else if (isKeyword(t, "DELETE")) {
      return new DeleteStatement(text, context);
    } else if (isKeyword(t, "EXEC") || isKeyword(t, "EXECUTE")) {
      return new ExecStatement(text, context);
    } else if (isKeyword(t, "TRUNCATE")) {
      return new PartitionedTableStatement(text, context);
    } else if (isKeyword(t, "NativeExecute")) {
      return new NativeStatement(text, context);
    } else if (t.isEmpty()) {
      throw text.createError("Expected a statement but statement ended prematurely.");
    }
    throw unexpected(text, t);
  }

  /** Fails unless the statement ends here (at the end of the text or at ';'). */
  public static void finishStatement(AbstractDatabaseObject statement, ResultWrapper text) throws Exception {
    Token t = text.getCurrentRow();
    // A token left over after a statement is an error unless the wrapper's isOpen reports true.
    if (!t.isEmpty() && !text.isOpen()) {
      throw unexpected(text, t);
    }
  }

  /**
   * Only checks that the statement has ended; no further clauses are read.
   */
  public static void parseRemaining(AbstractDatabaseObject statement, ResultWrapper text) throws Exception {
    finishStatement(statement, text);
  }

  public static void parseTrailingClauses(AbstractDatabaseObject statement, ResultWrapper text) throws Exception {
    finishStatement(statement, text);
  }

  public static boolean startsSelect(ResultWrapper text) throws Exception {
    // Peeks at two tokens without consuming them.
    Token[] rows = text.getRows(2);
    return isKeyword(rows[0], "SELECT") || (rows[0].equals(Token.OPEN_PAREN) && isKeyword(rows[1], "SELECT"));
  }

  /** SELECT ... [UNION [ALL] | EXCEPT | INTERSECT SELECT ...]... [ORDER BY ...] */
  public static SelectStatement parseSelect(ResultWrapper text, DatabaseContext context) throws Exception {
    // Set operators fold to the left: A UNION B EXCEPT C becomes ((A UNION B) EXCEPT C), with each
    // earlier result wrapped as the primary of a new CompositeNode.
    SelectStatement select = parseSelectTerm(text, context);
    while (true) {
      Token t = text.getCurrentRow();
      SetOperator operator;
      if (isKeyword(t, "UNION")) {
        text.getNextRow();
        operator = SetOperator.UNION;
        if (isKeyword(text.getCurrentRow(), "ALL")) {
          text.getNextRow();
          operator = SetOperator.UNION_ALL;
        }
      } else if (isKeyword(t, "EXCEPT") || isKeyword(t, "INTERSECT")) {
        // The consumed token's upper-cased text names the SetOperator constant, so EXCEPT and
        // INTERSECT map by name.
        operator = SetOperator.valueOf(text.getNextRow().text.toUpperCase());
      } else {
        break;
      }
      CompositeNode composite = new CompositeNode(select, context);
      composite.setOperator(operator);
      composite.setSecondary(parseSelectTerm(text, context));
      select = composite;
    }
    // ORDER BY is read once, after all set operators, so it lands on the outermost select or
    // composite.
    if (isKeyword(text.getCurrentRow(), "ORDER")) {
      text.getNextRow();
      text.setQuery("BY");
      CloneableList<Filter> orderBy = new CloneableList<Filter>();
      do {
        Expression e = require(text, parseExpression(text, select));
        // Ascending is the default. An ASC or DESC word is consumed when present, so "ORDER BY a
        // DESC, b" gives the filters (a, descending) and (b, ascending).
        boolean descending = isKeyword(text.getCurrentRow(), "DESC");
        if (descending || isKeyword(text.getCurrentRow(), "ASC")) {
          text.getNextRow();
        }
        orderBy.add(new Filter(e, descending));
      } while (skipComma(text));
      select.setFilters(orderBy);
    }
    return select;
  }

  private static SelectStatement parseSelectTerm(ResultWrapper text, DatabaseContext context) throws Exception {
    // A parenthesised term calls parseSelect again, so "(SELECT ... UNION SELECT ...)" nests as a
    // single term before the closing ")" is expected.
    if (text.getCurrentRow().equals(Token.OPEN_PAREN)) {
      text.getNextRow();
      SelectStatement select = parseSelect(text, context);
      text.setCommand(")");
      return select;
    }
    text.setQuery("SELECT");
    SelectStatement select = new SelectStatement(context);
    select.setColumnList(parseSelectList(text));
    if (isKeyword(text.getCurrentRow(), "FROM")) {
      text.getNextRow();
      parseFromClause(context, select, text);
    }
    // Receives the WHERE condition, or null when there is none.
    select.setKeyInfo(parseWhere(text, select));
    return select;
  }

  private static CloneableList<Row> parseSelectList(ResultWrapper text) throws Exception {
    CloneableList<Row> columns = new CloneableList<Row>();
    do {
      Expression e = require(text, parseExpression(text, null));
      // An expression that is not already a Row, such as a function call, is wrapped as a column
      // with an empty name.
      Row column = e instanceof Row ? (Row) e : new Identifier("", e);
      String alias = parseAlias(text);
      if (alias != null) {
        column.setAlias(alias);
        // For a wrapped expression the alias also becomes its name, so "COUNT(*) AS n" gives a
        // column named n. A real Row keeps its own name and only gains the alias.
        if (!(e instanceof Row)) {
          column.name = alias;
        }
      }
      columns.add(column);
    } while (skipComma(text));
    return columns;
  }

  private static String parseAlias(ResultWrapper text) throws Exception {
    // After AS a name is required, so "a AS FROM" fails.
    if (isKeyword(text.getCurrentRow(), "AS")) {
      text.getNextRow();
      Token t = text.getNextRow();
      if (!isName(t)) {
        throw unexpected(text, t);
      }
      return t.text;
    }
    // Without AS, any following non-reserved name is taken as the alias. "SELECT a b" aliases a as
    // b, while in "SELECT a FROM t" FROM stops the alias.
    return isName(text.getCurrentRow()) ? text.getNextRow().text : null;
  }

  private static boolean skipComma(ResultWrapper text) throws Exception {
    if (text.getCurrentRow().equalsText(",")) {
      text.getNextRow();
      return true;
    }
    return false;
  }

  public static void parseFromClause(DatabaseContext context, SelectStatement select, ResultWrapper text) throws Exception {
    select.setTable(parseTableIdentifier(text, context));
    // A table with an empty name is accepted only when it is a nested query, so "SELECT * FROM" at
    // the end of the text fails here.
    if (StringUtils.isNullOrEmpty(select.getTable().getName()) && !select.getTable().hasNestedQuery()) {
      throw text.createError("Expected table name but statement ended prematurely.");
    }
  }

  /** [alias.][schema.]name, without a FROM alias; an empty name at the end of the text. */
  public static QueryNode parseQualifiedName(ResultWrapper text, DatabaseContext context) throws Exception {
    Token t = text.getCurrentRow();
    // At the end of the text this returns a node with an empty name rather than failing, and
    // parseFromClause reports it.
    if (t.isEmpty()) {
      return QueryNode.newBuilder("").build();
    }
    ArrayList<String> parts = new ArrayList<String>();
    while (true) {
      t = text.getNextRow();
      if (!isName(t)) {
        throw unexpected(text, t);
      }
      parts.add(t.text);
      // Reading stops at the first part not followed by a dot, or after three parts even when
      // another dot follows.
      if (!text.getCurrentRow().equals(Token.DOT) || parts.size() == 3) {
        break;
      }
      text.getNextRow();
    }
    int n = parts.size();
    // Parts are assigned from the right: "a.b.c" gives alias a, schema b and name c; "b.c" gives
    // schema b and name c; "c" gives only a name.
    return QueryNode.builderOf(n > 2 ? parts.get(0) : null, n > 1 ? parts.get(n - 2) : null, parts.get(n - 1)).build();
  }

  public static QueryNode parseTableName(ResultWrapper text, DatabaseContext context) throws Exception {
    return parseQualifiedName(text, context);
  }

  /** A table with its FROM alias: name [[AS] alias], or ( SELECT ... ) [[AS] alias]. */
  public static QueryNode parseTableIdentifier(ResultWrapper text, DatabaseContext context) throws Exception {
    if (text.getCurrentRow().equals(Token.OPEN_PAREN)) {
      // Derived table: the inner query is parsed, ")" is required, and the node is named by its
      // optional alias, which may be null.
      text.getNextRow();
      SelectStatement query = parseSelect(text, context);
      text.setCommand(")");
      String alias = parseAlias(text);
      return QueryNode.newBuilder(alias).as(alias).nested(query).build();
    }
    QueryNode node = parseQualifiedName(text, context);
    // An alias is read only after a real name, never at the end of the text.
    String alias = node.getName().isEmpty() ? null : parseAlias(text);
    // The node is rebuilt with the same parts so it can carry the alias.
    return alias == null ? node : QueryNode.builderOf(node.getAlias(), node.getSchema(), node.getName()).as(alias).build();
  }

  /** Column names up to ')': name or '*'. */
  public static CloneableList<Row> parseRows(ResultWrapper text, AbstractDatabaseObject statement) throws Exception {
    CloneableList<Row> columns = new CloneableList<Row>();
    do {
      Token t = text.getNextRow();
      // Each entry is a single name or "*", consumed one at a time; the closing ")" is left to the
      // caller.
      if (!isName(t) && !t.equals(Token.STAR)) {
        throw unexpected(text, t);
      }
      columns.add(new Identifier(t.text));
    } while (skipComma(text));
    return columns;
  }

  public static CloneableList<Row> parseColumnList(ResultWrapper text, AbstractDatabaseObject statement) throws Exception {
    return parseRows(text, statement);
  }

  /** An OUTPUT clause, or null when there is none. */
  public static SubQuery parseSubQuery(ResultWrapper text, AbstractDatabaseObject statement) throws Exception {
    if (!isKeyword(text.getCurrentRow(), "OUTPUT")) {
      return null;
    }
    text.getNextRow();
    // An OUTPUT list reuses the select-list grammar, aliases included.
    return new SubQuery(parseSelectList(text));
  }

  public static SubQuery parseTop(ResultWrapper text, AbstractDatabaseObject statement) throws Exception {
    return parseSubQuery(text, statement);
  }

  /** WHERE condition, or null when there is no WHERE. */
  public static Condition parseWhere(ResultWrapper text, AbstractDatabaseObject statement) throws Exception {
    if (!isKeyword(text.getCurrentRow(), "WHERE")) {
      return null;
    }
    text.getNextRow();
    // The WHERE expression must be a condition, so "WHERE a" fails with "Expected a condition".
    return condition(text, require(text, parseExpression(text, statement)));
  }

  /**
   * Turns a null expression, which means the text ran out, into an error that points at the
   * current token.
   */
  private static Expression require(ResultWrapper text, Expression e) throws Exception {
    if (e == null) {
      throw unexpected(text, text.getCurrentRow());
    }
    return e;
  }

  private static Condition condition(ResultWrapper text, Expression e) throws Exception {
    // Used on both sides of AND and OR, so a bare value such as "a OR b" is rejected.
    if (!(e instanceof Condition)) {
      throw text.createError(MessageFormatter.format("Expected a condition but found '{0}'.", e));
    }
    return (Condition) e;
  }

  /** An expression or condition; null at the end of the text. */
  public static Expression parseExpression(ResultWrapper text, AbstractDatabaseObject statement) throws Exception {
    Expression left = parseAnd(text);
    // OR binds loosest and folds to the left: "a=1 OR b=2 OR c=3" becomes ((a=1 OR b=2) OR c=3).
    while (left != null && isKeyword(text.getCurrentRow(), "OR")) {
      text.getNextRow();
      left = new CompoundCondition(condition(text, left), LogicalOperator.Or, condition(text, require(text, parseAnd(text))));
    }
    return left;
  }

  private static Expression parseAnd(ResultWrapper text) throws Exception {
    Expression left = parseNot(text);
    // AND binds tighter than OR, so "a=1 OR b=2 AND c=3" parses as a=1 OR (b=2 AND c=3).
    while (left != null && isKeyword(text.getCurrentRow(), "AND")) {
      text.getNextRow();
      left = new CompoundCondition(condition(text, left), LogicalOperator.And, condition(text, require(text, parseNot(text))));
    }
    return left;
  }

  private static Expression parseNot(ResultWrapper text) throws Exception {
    if (!isKeyword(text.getCurrentRow(), "NOT")) {
      return parseComparison(text);
    }
    text.getNextRow();
    Expression inner = require(text, parseNot(text));
    // A plain parenthesised group under NOT is unwrapped, so "NOT (a=1)" is one negated group
    // rather than a negated group around a plain one. An already negated inner group, as in "NOT
    // NOT x", stays nested.
    if (inner instanceof GroupedExpression && !((GroupedExpression) inner).isNegated()) {
      inner = ((GroupedExpression) inner).getInner();
    }
    return new GroupedExpression(inner, true);
  }

  private static Expression parseComparison(ResultWrapper text) throws Exception {
    Expression left = parseValue(text);
    Token t = text.getCurrentRow();
    // Checked after peeking: with no value there is nothing to compare, and null passes up to the
    // caller.
    if (left == null) {
      return null;
    }
    ComparisonOperator operator = null;
    for (ComparisonOperator o : SYMBOLIC) {
      if (t.kind == TokenType.Operator && t.equalsText(o.getText())) {
        operator = o;
      }
    }
    // A token equal to Token.NOT_EQUAL also gives NOT_EQUAL, alongside the text match above.
    if (t.equals(Token.NOT_EQUAL)) {
      operator = ComparisonOperator.NOT_EQUAL;
    }
    if (operator != null) {
      text.getNextRow();
      return new ComparisonCondition(left, operator, require(text, parseValue(text)));
    }
    // Only IS NULL and IS NOT NULL are accepted; any other token after IS or IS NOT is an error.
    if (isKeyword(t, "IS")) {
      text.getNextRow();
      boolean not = isKeyword(text.getCurrentRow(), "NOT");
      if (not) {
        text.getNextRow();
      }
      if (text.getNextRow().kind != TokenType.Null) {
        throw text.createError(MessageFormatter.format("Expected 'NULL'. Found: {0}", text.getMetadata()));
      }
      return new ComparisonCondition(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, new ValueExpression(TableRef.nullValue()));
    }
    Token[] rows = text.getRows(2);
    // NOT is consumed only when LIKE or IN follows it; otherwise it is left in place and the bare
    // value is returned.
    boolean not = isKeyword(rows[0], "NOT") && (isKeyword(rows[1], "LIKE") || isKeyword(rows[1], "IN"));
    if (not) {
      text.getNextRow();
    }
    if (isKeyword(text.getCurrentRow(), "LIKE")) {
      text.getNextRow();
      return new ComparisonCondition(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, require(text, parseValue(text)));
    }
    if (isKeyword(text.getCurrentRow(), "IN")) {
      text.getNextRow();
      // The IN list holds single values, not full expressions, so a condition among its items
      // needs its own parentheses.
      text.setCommand("(");
      ArrayList<Expression> items = new ArrayList<Expression>();
      do {
        items.add(require(text, parseValue(text)));
      } while (skipComma(text));
      text.setCommand(")");
      return new ComparisonCondition(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN,
          new ListExpression(items.toArray(new Expression[0])));
    }
    // A value without an operator is returned as it is; the caller decides whether it must be a
    // condition.
    return left;
  }

  /** A value: literal, parameter, column, function call, '*', or a condition in parentheses. */
  static Expression parseValue(ResultWrapper text) throws Exception {
    Token t = text.getCurrentRow();
    // At the end of the text this returns null; require turns that into an error wherever a value
    // is mandatory.
    if (t.isEmpty()) {
      return null;
    }
    if (t.equals(Token.OPEN_PAREN)) {
      text.getNextRow();
      Expression inner = require(text, parseExpression(text, null));
      text.setCommand(")");
      // Parentheses give a group that is not negated, which parseNot may later unwrap.
      return new GroupedExpression(inner, false);
    }
    // A minus sign just before a number is folded into one negative numeric literal, so "- 5"
    // gives "-5". Before anything else the minus is not a name and fails below.
    if (t.equals(Token.MINUS) && text.getRows(2)[1].kind == TokenType.Number) {
      text.getNextRow();
      return new ValueExpression(SystemType.NUMBER, "-" + text.getNextRow().text);
    }
    if (t.equals(Token.STAR)) {
      text.getNextRow();
      return new Identifier("*");
    }
    // The token kind decides the literal type; a Parameter keeps its token text as the value.
    switch (t.kind) {
      case Number:
        text.getNextRow();
        return new ValueExpression(SystemType.NUMBER, t.text);
      case Literal:
        text.getNextRow();
        return new ValueExpression(SystemType.STRING, t.text);
      case Null:
        text.getNextRow();
        return new ValueExpression(TableRef.nullValue());
      case Parameter:
        text.getNextRow();
        return new ValueExpression(t.text);
      default:
        break;
    }
    // DEFAULT is reserved, so it is checked before the name test, which would otherwise reject it.
    if (isKeyword(t, "DEFAULT")) {
      text.getNextRow();
      return new ValueExpression(TableRef.defaultValue());
    }
    if (!isName(t)) {
      throw unexpected(text, t);
    }
    text.getNextRow();
    // A name followed by "(" is a function call. An immediate ")" gives an empty argument list,
    // and each argument is a full expression.
    if (text.getCurrentRow().equals(Token.OPEN_PAREN)) {
      text.getNextRow();
      CloneableList<Expression> arguments = new CloneableList<Expression>();
      if (!text.getCurrentRow().equals(Token.CLOSE_PAREN)) {
        do {
          arguments.add(require(text, parseExpression(text, null)));
        } while (skipComma(text));
      }
      text.setCommand(")");
      return new FunctionItem(t.text, arguments);
    }
    // "t.col" or "t.*" gives a qualified column; only two parts are read here.
    if (text.getCurrentRow().equals(Token.DOT)) {
      text.getNextRow();
      Token column = text.getNextRow();
      if (!isName(column) && !column.equals(Token.STAR)) {
        throw unexpected(text, column);
      }
      return new Identifier(t.text, column.text, null);
    }
    // A lone name is a column.
    return new Identifier(t.text);
  }
}
