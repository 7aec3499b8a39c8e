/*
 * Finishes on the client the SELECT work a table's source left undone, and combines two results
 * with a set operator. process keeps the rows that matches accepts, where a comparison outside any
 * OR that isSentToSource accepts is taken as already applied; it then builds the output columns,
 * sorts the kept rows and either folds them into one aggregate row or evaluates every select item
 * per row. evaluate and matches call each other: a condition used as a value turns into "true" or
 * "false", and a value used as a condition is read as a boolean. Each lookup goes through column,
 * which searches the row columns and then the input columns. combine is static and works only on
 * finished results, matching rows by equal values.
 */
package BrivaVex;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Does on the client what a table's source did not: the WHERE conditions it did not take (those the
 * driver's filter conversion does not send, and all under an OR), the select list with its functions
 * and aggregates, ORDER BY, and UNION/EXCEPT/INTERSECT of two results.
 */
public class ClientQueryProcessor {

  /**
   * Columns the source's rows carry values for; a bare * expands to these alone.
   */
  private ColumnDescriptor[] columns;
  /**
   * Columns that are statement inputs rather than row values; matches passes any comparison made
   * on one of them.
   */
  private ColumnDescriptor[] inputs;
  private Vector<String[]> plan;
  private SchemaInfo schema;

  /** plan, when not null, receives the steps (Part, Operation, Detail) of the SELECTs this processes. */
  public ClientQueryProcessor(ColumnDescriptor[] columns, ColumnDescriptor[] inputs, Vector<String[]> plan) {
    this.columns = columns;
    this.inputs = inputs;
    this.plan = plan;
    // Built once from both sets so every isSentToSource call judges comparisons against the same
    // schema.
    this.schema = new SchemaInfo(columns, inputs);
  }

  // ---- values

  /** The value an expression writes (a literal, a bound parameter, or true/false), or null. */
  public static String valueOf(Expression e) {
    // A bare word with no target and no bound value counts as a value only when it is true or
    // false, so an unbound column name gives null here.
    if (e instanceof Identifier && e.getTarget().isNull() && ((Identifier) e).getValue() == null) {
      String name = ((Identifier) e).getName();
      return name.equalsIgnoreCase("true") || name.equalsIgnoreCase("false") ? name.toLowerCase() : null;
    }
    if (e instanceof SelectItem && ((SelectItem) e).getValue() != null) {
      return valueOf(((SelectItem) e).getValue());
    }
    return e == null ? null : e.getTarget().asString(null);
  }

  /** The inputs of a statement: the values it writes (INSERT, UPDATE, EXEC) and the column = value conditions of its WHERE. */
  public static ResultRow inputsOf(AbstractDatabaseObject tree) {
    ResultRow input = new ResultRow();
    // SELECT and DELETE write no values, so their inputs come only from the WHERE.
    if (!(tree instanceof SelectStatement) && !(tree instanceof DeleteStatement)) {
      for (Row r : tree.createColumnList()) {
        if (r.getValue() != null) {
          input.set(r.getName(), valueOf(r.getValue()));
        }
      }
    }
    // Runs after the written values, and addCriteria skips names already set, so UPDATE t SET a =
    // 1 WHERE a = 2 records a as 1.
    addCriteria(tree.getKeyInfo(), input);
    return input;
  }

  static void addCriteria(Expression c, ResultRow input) {
    // Only AND branches are followed; nothing under an OR is recorded, since either side alone may
    // hold.
    if (c instanceof CompoundCondition && ((CompoundCondition) c).getOperator() == LogicalOperator.And) {
      addCriteria(((CompoundCondition) c).getLeft(), input);
      addCriteria(((CompoundCondition) c).getRight(), input);
    } else if (c instanceof ComparisonCondition) {
      ComparisonCondition cc = (ComparisonCondition) c;
      // Only the first condition on a column is recorded.
      if (cc.getLeft() instanceof SelectItem && input.getCount(cc.getLeftColumnName()) == 0) {
        if (cc.getOperator() == ComparisonOperator.EQUAL && valueOf(cc.getRight()) != null) {
          input.set(cc.getLeftColumnName(), valueOf(cc.getRight()));
        } else if (cc.getOperator() == ComparisonOperator.IN && cc.getRight() instanceof ListExpression) {
          for (Expression item : ((ListExpression) cc.getRight()).getItems()) {
            // Each IN item is set under the column name with # appended, keeping list values apart
            // from a single = value.
            input.set(cc.getLeftColumnName() + "#", valueOf(item));
          }
        }
      }
    }
  }

  /** The rows' values of the given columns, as a result. */
  public static QueryResult toResult(ColumnDescriptor[] columns, Vector<ResultRow> rows) {
    QueryResult result = new QueryResult(columns);
    for (ResultRow row : rows) {
      Object[] values = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) {
        // Values are looked up by the descriptor's name, so a row without that column gives
        // whatever ResultRow.get returns for it.
        values[i] = row.get(columns[i].getName());
      }
      result.addRow(values);
    }
    return result;
  }

  private ColumnDescriptor column(String name) {
    // Row columns win over inputs when both hold the same name; names match without regard to
    // case.
    for (ColumnDescriptor[] set : new ColumnDescriptor[][] { columns, inputs }) {
      for (ColumnDescriptor c : set) {
        if (c.getName().equalsIgnoreCase(name)) {
          return c;
        }
      }
    }
    return null;
  }

  private ColumnDescriptor requireColumn(String name) throws DriverException {
    ColumnDescriptor c = column(name);
    if (c == null) {
      throw new DriverException("SQL", "The column '" + name + "' does not exist.");
    }
    return c;
  }

  /** The value of an expression for a row. */
  private String evaluate(Expression e, ResultRow row) throws DriverException {
    if (e instanceof FunctionItem) {
      FunctionItem f = (FunctionItem) e;
      SqlFunction function = function(f.getName());
      String[] args = new String[f.getArguments().size()];
      for (int i = 0; i < args.length; i++) {
        // Arguments are evaluated first, each by the same rules, and passed as text.
        args[i] = evaluate(f.getArguments().get(i), row);
      }
      return function.evaluate(args, new String[0]);
    }
    // A grouped condition is not unwrapped here but falls to the next branch, which gives its
    // truth as text.
    if (e instanceof GroupedExpression && !(((GroupedExpression) e).getInner() instanceof Condition)) {
      return evaluate(((GroupedExpression) e).getInner(), row);
    }
    if (e instanceof Condition && !(e instanceof SelectItem)) {
      // Passing true for underOr checks every comparison inside, since no source has applied a
      // condition used as a value.
      return String.valueOf(matches(e, row, true));
    }
    String literal = valueOf(e);
    // A literal, or anything that is not a column reference, is returned as is; only a column
    // reference reads the row.
    if (literal != null || !(e instanceof SelectItem)) {
      return literal;
    }
    return row.get(requireColumn(((SelectItem) e).getName()).getName());
  }

  // ---- WHERE

  /** Whether the source took the comparison (then it is not checked again); never under an OR, and ids are checked again. */
  private boolean isSentToSource(ComparisonCondition c) {
    // Comparisons on id always come back false here, so the client checks them again.
    if ("id".equalsIgnoreCase(c.getLeftColumnName())) {
      return false;
    }
    try {
      // Only whether the comparison converts matters; the table it fills is thrown away, and a
      // failed conversion leaves the check to the client.
      return new SqlFilterConverter().convertCondition(c, new Hashtable(), schema);
    } catch (DriverException ex) {
      return false;
    }
  }

  private boolean matches(Expression c, ResultRow row, boolean underOr) throws DriverException {
    // A statement with no WHERE keeps every row.
    if (c == null) {
      return true;
    }
    if (c instanceof CompoundCondition) {
      CompoundCondition cc = (CompoundCondition) c;
      if (cc.getOperator() == LogicalOperator.Or) {
        // The source gets nothing from an OR, so every comparison beneath one is checked here.
        return matches(cc.getLeft(), row, true) || matches(cc.getRight(), row, true);
      }
      return matches(cc.getLeft(), row, underOr) && matches(cc.getRight(), row, underOr);
    }
    if (c instanceof GroupedExpression) {
      GroupedExpression g = (GroupedExpression) c;
      // A negated group is checked in full, since a comparison skipped as true would turn false
      // once negated.
      return g.isNegated() ? !matches(g.getInner(), row, true) : matches(g.getInner(), row, underOr);
    }
    if (!(c instanceof ComparisonCondition)) {
      return StringUtils.toBoolean(evaluate(c, row), false);
    }
    ComparisonCondition cc = (ComparisonCondition) c;
    // Outside an OR a comparison the source took passes at once.
    if (!underOr && isSentToSource(cc)) {
      return true;
    }
    // inputs are not values of the rows
    if (cc.getLeft() instanceof SelectItem && valueOf(cc.getLeft()) == null && !(cc.getLeft() instanceof FunctionItem)) {
      // Identity compare is sound because requireColumn hands back the very descriptor stored in
      // one of the two arrays.
      if (!contains(columns, requireColumn(((SelectItem) cc.getLeft()).getName()))) {
        return true;
      }
    }
    String left = evaluate(cc.getLeft(), row);
    switch (cc.getOperator()) {
      // IS and IS NOT test only whether the left side is null; the right side is not evaluated.
      case IS: return left == null;
      case IS_NOT: return left != null;
      case IN: case NOT_IN:
        boolean found = false;
        for (Expression item : ((ListExpression) cc.getRight()).getItems()) {
          String v = evaluate(item, row);
          found |= left != null && v != null && compare(left, v) == 0;
        }
        // A null left fails both IN and NOT IN; for left "3" and items 1, 3, found is true, so IN
        // holds and NOT IN fails.
        return left != null && found == (cc.getOperator() == ComparisonOperator.IN);
      default:
        break;
    }
    String right = evaluate(cc.getRight(), row);
    // Any other comparison with a null side fails, NOT_EQUAL included.
    if (left == null || right == null) {
      return false;
    }
    switch (cc.getOperator()) {
      case EQUAL: return compare(left, right) == 0;
      case NOT_EQUAL: return compare(left, right) != 0;
      case LESS: return compare(left, right) < 0;
      case GREATER: return compare(left, right) > 0;
      case LESS_EQUAL: return compare(left, right) <= 0;
      case GREATER_EQUAL: return compare(left, right) >= 0;
      case LIKE: return TwitterAdsDatabaseMetaData.like(left, right);
      case NOT_LIKE: return !TwitterAdsDatabaseMetaData.like(left, right);
      default: return false;
    }
  }

  private static boolean contains(ColumnDescriptor[] set, ColumnDescriptor c) {
    for (ColumnDescriptor d : set) {
      if (d == c) {
        return true;
      }
    }
    return false;
  }

  /** Compares as numbers, as booleans or as dates when both values are such, else as text. */
  static int compare(Object a, Object b) {
    // Tried in order: numbers, then booleans, then dates, then text; "10" against "9" compares as
    // 10 > 9, though as text it would come first.
    String x = a.toString().trim();
    String y = b.toString().trim();
    BigDecimal dx = DecimalConverter.toDecimal(x, null);
    BigDecimal dy = DecimalConverter.toDecimal(y, null);
    if (dx != null && dy != null) {
      return dx.compareTo(dy);
    }
    if ((x.equalsIgnoreCase("true") || x.equalsIgnoreCase("false")) && (y.equalsIgnoreCase("true") || y.equalsIgnoreCase("false"))) {
      return Boolean.compare(Boolean.parseBoolean(x), Boolean.parseBoolean(y));
    }
    // Both sides must start like yyyy-mm-dd to be tried as dates, and are then compared by their
    // parsed ticks.
    if (x.matches("\\d{4}-\\d\\d-\\d\\d.*") && y.matches("\\d{4}-\\d\\d-\\d\\d.*")) {
      try {
        return Long.compare(DateFormatter.parse(x).getTicks(), DateFormatter.parse(y).getTicks());
      } catch (DriverException ex) {
        // not dates after all: compared as text
      }
    }
    // Text compares by character code, so case matters.
    return x.compareTo(y);
  }

  // ---- functions

  /** The function of that name (MEDIAN, AVG, MIN, ATAN). */
  static SqlFunction function(String name) throws DriverException {
    // Any other name raises the error built from code 401 with the name appended.
    switch (name.toUpperCase()) {
      case "MEDIAN": return new MedianFunction();
      case "AVG": return new AverageAggregate();
      case "MIN": return new MinFunction();
      case "ATAN": return new AtanFunction();
      default: throw (DriverException) ErrorFactory.createExceptionWithDetail(401, " " + name);
    }
  }

  private static boolean isAggregate(Row item) throws DriverException {
    // An unknown function name throws here rather than being treated as scalar.
    return item instanceof FunctionItem && !(function(item.getName()) instanceof ScalarFunctionBase);
  }

  // ---- SELECT

  /** Filters, projects (aggregating when the select list has aggregates) and orders the source's rows. */
  public QueryResult process(SelectStatement statement, Vector<ResultRow> rows) throws DriverException {
    // The plan is written before any row is filtered, so it is filled even when no row is kept.
    if (plan != null) {
      explain(statement);
    }
    Vector<ResultRow> kept = new Vector<ResultRow>();
    for (ResultRow row : rows) {
      // false lets comparisons the source took pass without being checked again.
      if (matches(statement.getKeyInfo(), row, false)) {
        kept.add(row);
      }
    }
    Vector<Row> items = new Vector<Row>();
    Vector<ColumnDescriptor> outputs = new Vector<ColumnDescriptor>();
    boolean aggregate = false;
    for (Row item : statement.getColumns()) {
      // Each row column becomes an Identifier item, so it is read back through evaluate like a
      // named column.
      if (item.getName().equals("*") && item.getValue() == null) {
        for (ColumnDescriptor c : columns) {
          items.add(new Identifier(c.getName()));
          outputs.add(c);
        }
        continue;
      }
      items.add(item);
      aggregate |= isAggregate(item);
      // The output name is the alias when set, else the function's text or the item's name.
      String name = SettingsUtil.defaultIfEmpty(item.getAlias(), item instanceof FunctionItem ? item.toString() : item.getName());
      if (item instanceof FunctionItem) {
        ResultRow attrs = new ResultRow();
        // Aggregate outputs are typed decimal and scalar function outputs double.
        attrs.set("xs:type", isAggregate(item) ? "decimal" : "double");
        outputs.add(new ColumnDescriptor(name, attrs));
      } else if (item.getValue() != null) {
        outputs.add(new ColumnDescriptor(name, null));
      } else {
        // A plain column keeps the attributes of its copy, renamed to the alias when there is one.
        ColumnDescriptor c = requireColumn(item.getName()).copy();
        outputs.add(new ColumnDescriptor(SettingsUtil.defaultIfEmpty(item.getAlias(), c.getName()), c.getAttributes()));
      }
    }
    // Sorting comes before projection, so ORDER BY can use row columns missing from the select
    // list.
    sort(kept, statement.getFilters(), items);
    QueryResult result = new QueryResult(outputs.toArray(new ColumnDescriptor[0]));
    // Any aggregate folds all kept rows into one row; AVG over x values 2, null, 4 gets [2, 4],
    // and with no kept rows the result is null.
    if (aggregate) {
      Object[] values = new Object[items.size()];
      for (int i = 0; i < values.length; i++) {
        Row item = items.get(i);
        if (isAggregate(item)) {
          Vector<String> column = new Vector<String>(); // an aggregate skips NULLs
          for (ResultRow row : kept) {
            // Only the first argument of an aggregate is used.
            String value = evaluate(((FunctionItem) item).getArguments().get(0), row);
            if (value != null) {
              column.add(value);
            }
          }
          values[i] = column.isEmpty() ? null : function(item.getName()).evaluate(column.toArray(new String[0]), new String[0]);
        } else {
          // Non-aggregate items take their value from the first kept row, after sorting.
          values[i] = kept.isEmpty() ? null : evaluate(item, kept.get(0));
        }
      }
      result.addRow(values);
      return result;
    }
    for (ResultRow row : kept) {
      Object[] values = new Object[items.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = evaluate(items.get(i), row);
      }
      result.addRow(values);
    }
    return result;
  }

  /** Records the steps of the SELECT: what the source is sent, then what the client does. */
  private void explain(SelectStatement statement) {
    Vector<String> sent = new Vector<String>();
    Vector<String> client = new Vector<String>();
    // split follows the same rule as matches, so the plan shows what filtering really does.
    split(statement.getKeyInfo(), false, sent, client);
    plan.add(new String[] { "API", "Read " + statement.getTable().getName(), sent.isEmpty() ? "no filter" : "filtered by " + String.join(" AND ", sent) });
    for (String c : client) {
      plan.add(new String[] { "CLIENT", "Filter", c });
    }
    Vector<String> items = new Vector<String>();
    for (Row item : statement.getColumns()) {
      items.add(item.toString());
    }
    plan.add(new String[] { "CLIENT", "Project", String.join(", ", items) });
    if (statement.getFilters() != null && !statement.getFilters().isEmpty()) {
      Vector<String> order = new Vector<String>();
      for (Filter f : statement.getFilters()) {
        order.add(f.getExpression() + (f.isDescending() ? " DESC" : ""));
      }
      plan.add(new String[] { "CLIENT", "Order", String.join(", ", order) });
    }
  }

  private void split(Expression c, boolean underOr, Vector<String> sent, Vector<String> client) {
    // An AND is split into its parts only outside an OR; an OR stays whole and goes to the client.
    if (c instanceof CompoundCondition && ((CompoundCondition) c).getOperator() == LogicalOperator.And && !underOr) {
      split(((CompoundCondition) c).getLeft(), false, sent, client);
      split(((CompoundCondition) c).getRight(), false, sent, client);
    } else if (c instanceof ComparisonCondition && isSentToSource((ComparisonCondition) c)) {
      sent.add(c.toString());
    } else if (c != null) {
      if (c instanceof ComparisonCondition && "id".equalsIgnoreCase(((ComparisonCondition) c).getLeftColumnName())) {
        // An id comparison shows twice, once as sent and once as a client filter.
        sent.add(c.toString()); // the converter sends an id filter to the API; it is checked again on the client
      }
      client.add(c.toString());
    }
  }

  /** Orders the rows by the ORDER BY items; a name that is not a column may be an alias of the select list. */
  private void sort(Vector<ResultRow> rows, java.util.List<Filter> order, Vector<Row> items) throws DriverException {
    if (order == null || order.isEmpty()) {
      return;
    }
    // Sort keys are evaluated once per row, so the comparator only looks them up.
    final Hashtable<ResultRow, String[]> keys = new Hashtable<ResultRow, String[]>();
    for (ResultRow row : rows) {
      String[] key = new String[order.size()];
      for (int i = 0; i < key.length; i++) {
        Expression e = order.get(i).getExpression();
        // An unknown name is matched against select-list aliases; when several items share the
        // alias, the last one is used.
        if (e instanceof Identifier && column(((Identifier) e).getName()) == null) {
          for (Row item : items) {
            if (((Identifier) e).getName().equalsIgnoreCase(item.getAlias())) {
              e = item;
            }
          }
        }
        key[i] = evaluate(e, row);
      }
      keys.put(row, key);
    }
    // Collections.sort is stable, so rows with equal keys keep their order.
    Collections.sort(rows, (a, b) -> {
      for (int i = 0; i < order.size(); i++) {
        int c = compareNullable(keys.get(a)[i], keys.get(b)[i]);
        if (c != 0) {
          return order.get(i).isDescending() ? -c : c;
        }
      }
      return 0;
    });
  }

  private static int compareNullable(Object a, Object b) {
    // Null sorts before any value ascending, and after it under DESC, where the result is negated.
    return a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b);
  }

  // ---- UNION, EXCEPT, INTERSECT

  /** The set operation of two results (the first one's columns), ordered by the ORDER BY of the whole. */
  public static QueryResult combine(QueryResult first, QueryResult second, SetOperator operator, java.util.List<Filter> order) throws DriverException {
    // Only the column counts must agree; names and types follow the first result.
    if (first.getColumns().length != second.getColumns().length) {
      throw new DriverException("SQL", "All queries combined using a UNION, INTERSECT or EXCEPT operator must have an equal number of expressions in their target lists.");
    }
    QueryResult result = new QueryResult(first.getColumns());
    Vector<Object[]> rows = new Vector<Object[]>(first.getRows());
    if (operator == SetOperator.UNION || operator == SetOperator.UNION_ALL) {
      rows.addAll(second.getRows());
    }
    for (Object[] row : rows) {
      boolean inSecond = indexOf(second.getRows(), row) >= 0;
      // EXCEPT keeps rows missing from the second result, INTERSECT rows present in it and both
      // UNIONs every row; all but UNION ALL drop repeats, so [1], [1], [2] with [2] gives [1], [2]
      // for UNION, [1] for EXCEPT and [2] for INTERSECT.
      boolean wanted = operator == SetOperator.EXCEPT ? !inSecond : operator != SetOperator.INTERSECT || inSecond;
      if (wanted && (operator == SetOperator.UNION_ALL || indexOf(result.getRows(), row) < 0)) {
        result.addRow(row);
      }
    }
    if (order != null && !order.isEmpty()) {
      final int[] positions = new int[order.size()];
      for (int i = 0; i < positions.length; i++) {
        Expression e = order.get(i).getExpression();
        // ORDER BY must name a column of the result by name; any other expression raises an error.
        positions[i] = e instanceof SelectItem ? result.findColumn(((SelectItem) e).getName()) : -1;
        if (positions[i] < 0) {
          throw new DriverException("SQL", "ORDER BY items must appear in the select list of a UNION: " + e);
        }
      }
      Collections.sort(result.getRows(), (a, b) -> {
        for (int i = 0; i < positions.length; i++) {
          int c = compareNullable(a[positions[i]], b[positions[i]]);
          if (c != 0) {
            return order.get(i).isDescending() ? -c : c;
          }
        }
        return 0;
      });
    }
    return result;
  }

  private static int indexOf(Vector<Object[]> rows, Object[] row) {
    for (int i = 0; i < rows.size(); i++) {
      // Rows match when their values are equal one by one, so the same number held as text and as
      // a Number does not match.
      if (java.util.Arrays.equals(rows.get(i), row)) {
        return i;
      }
    }
    return -1;
  }
}
