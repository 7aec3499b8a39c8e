/*
 * Exercises SqlParser over INSERT, UPDATE, DELETE, EXEC, TRUNCATE, NativeExecute, SELECT and
 * set-operator queries. parse() is the shared check: the parsed tree must print the expected text,
 * that text must parse back to the same text, and a clone must be a distinct object printing the
 * same. Other tests walk the tree through getters, bind positional and named parameters, change
 * clones to show the original stays untouched, and compare exact error messages. visit() records
 * the parts a statement hands to its execute callback, in order.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlParserTest {

  /** Parses, checks that the SQL text parses again to the same tree and that a clone is equal. */
  private static AbstractDatabaseObject parse(String sql, String expected) throws Exception {
    AbstractDatabaseObject s = SqlParser.parse(sql).getStatement();
    assertEquals(expected, s.toString());
    // Reparsing the printed form proves toString yields SQL the parser accepts, not just a
    // readable dump.
    assertEquals(expected, SqlParser.parse(expected).getStatement().toString());
    AbstractDatabaseObject copy = (AbstractDatabaseObject) s.clone();
    assertNotSame(s, copy);
    assertEquals(expected, copy.toString());
    return s;
  }

  private static String text(Expression e) {
    // asString is given null here; the tests only use it on literal values.
    return e.getTarget().asString(null);
  }

  private static List<String> names(List<Row> rows) {
    List<String> names = new ArrayList<String>();
    rows.forEach(r -> names.add(r.getName()));
    return names;
  }

  @Test
  void insertForms() throws Exception {
    String sql = "INSERT INTO t (a, b) VALUES (1, 'x'), (2, 'y')";
    // Both VALUES lists are kept; index 1 is the second list (2, 'y').
    InsertStatement i = (InsertStatement) parse(sql, sql);
    assertEquals("t", i.getTable().getName());
    assertEquals(List.of("a", "b"), names(i.createColumnList()));
    Expression[] second = i.getValueLists().get(1);
    assertEquals(SystemType.NUMBER, second[0].getTarget().getValueType());
    assertEquals("y", text(second[1]));
    assertTrue(((InsertStatement) parse("insert into t default values", "INSERT INTO t DEFAULT VALUES")).isDefaultValues());

    sql = "INSERT INTO t (a) SELECT c FROM s WHERE d = 1";
    SelectStatement select = ((InsertStatement) parse(sql, sql)).getSelectStatement();
    assertEquals("s", select.getTable().getName());
    assertEquals("d = 1", select.getKeyInfo().toString());

    sql = "INSERT INTO t EXEC p @x = 1";
    // The EXEC source is read from the selectSource field and cast, since it is not a SELECT.
    ExecStatement exec = (ExecStatement) ((InsertStatement) parse(sql, sql)).selectSource;
    assertEquals("p", exec.getTable().getName());
    assertEquals("1", text(exec.getValues().get(0).getValue()));

    sql = "INSERT INTO Audiences#TEMP (Name) VALUES ('n')";
    // The #TEMP suffix stays part of the table name.
    assertEquals("Audiences#TEMP", parse(sql, sql).getTableName());
    // a bare word in VALUES is a string
    assertEquals("INSERT INTO t (a) VALUES ('abc')", SqlParser.parse("INSERT INTO t (a) VALUES (abc)").getStatement().toString());
  }

  @Test
  void updateForms() throws Exception {
    String sql = "UPDATE t SET a = 1, b = 'y' WHERE c = 2 AND d > 3";
    UpdateStatement u = (UpdateStatement) parse(sql, sql);
    assertEquals(List.of("a", "b"), names(u.createColumnList()));
    assertEquals("y", text(u.createColumnList().get(1).getValue()));
    // a = 1 AND d > 3 is not at issue here; the top node is the AND whose right side is d > 3.
    CompoundCondition where = (CompoundCondition) u.getCriteria();
    assertEquals(LogicalOperator.And, where.getOperator());
    assertEquals(ComparisonOperator.GREATER, ((ComparisonCondition) where.getRight()).getOperator());

    sql = "UPDATE t SET a = s.a FROM s WHERE t.id = s.id";
    u = (UpdateStatement) parse(sql, sql);
    // In the UPDATE ... FROM form the value s.a stays an Identifier that keeps its table
    // qualifier.
    assertEquals("s", ((Identifier) u.createColumnList().get(0).getValue()).getTableName());
    assertEquals("s", u.getFromTables().get(0).getName());

    // The UPDATE-SELECT form pairs listed target columns with the SELECT columns by position.
    sql = "UPDATE t (a, b) = SELECT x, y FROM s";
    u = (UpdateStatement) parse(sql, sql);
    assertEquals(List.of("x", "y"), names(u.getFromSelect().getColumns()));
  }

  @Test
  void truncateAndNative() throws Exception {
    String sql = "TRUNCATE TABLE t WITH (PARTITIONS (1, 3 TO 5))";
    PartitionedTableStatement p = (PartitionedTableStatement) parse(sql, sql);
    assertEquals("t", p.getTable().getName());
    assertFalse(p.getPartitions().get(0).isAliased());
    // A range 3 TO 5 is stored as one partition named 3 with alias 5, while a single number like 1
    // has no alias.
    assertEquals("3-5", p.getPartitions().get(1).getName() + "-" + p.getPartitions().get(1).getAlias());
    // Without a WITH clause the partition list is null, and the printed form adds the optional
    // TABLE keyword back.
    assertNull(((PartitionedTableStatement) parse("TRUNCATE t", "TRUNCATE TABLE t")).getPartitions());

    sql = "NativeExecute 'it''s any native text'";
    // The doubled quote in the literal is unescaped to a single quote in the stored native text.
    assertEquals("it's any native text", ((NativeStatement) parse(sql, sql)).getNativeStatement());
    assertEquals(QueryType.NATIVE, SqlParser.parse(sql + ";").getQueryType());
  }

  @Test
  void selectTree() throws Exception {
    String sql = "SELECT a, b AS c, MEDIAN(d) FROM t x WHERE a = 1 AND (b <> 'q' OR c IN ('1', '2')) AND e IS NULL";
    SelectStatement s = (SelectStatement) parse(sql, sql);
    assertEquals("c", s.getColumns().get(1).getAlias());
    assertEquals("MEDIAN", ((FunctionItem) s.getColumns().get(2)).getName());
    assertEquals("x", s.getTable().getTableName());
    // Looking up column a through the table alias x returns the same column object as the select
    // list.
    assertSame(s.getColumns().get(0), s.findColumn("x", "a"));
    assertSame(s.getTable(), s.findTable("x"));
    // The three ANDed terms nest to the left: ((a = 1 AND (...)) AND e IS NULL), so the top node's
    // right side is the IS NULL test and its left node's right side is the bracketed group.
    CompoundCondition where = (CompoundCondition) s.getKeyInfo();
    ComparisonCondition isNull = (ComparisonCondition) where.getRight();
    assertEquals("IS", isNull.getOperatorText());
    assertEquals(SystemType.NULL, isNull.getRight().getTarget().getValueType());
    GroupedExpression group = (GroupedExpression) ((CompoundCondition) where.getLeft()).getRight();
    // Inside the group, (b <> 'q' OR c IN ('1', '2')) has the IN test on the right of the OR.
    ComparisonCondition in = (ComparisonCondition) ((CompoundCondition) group.getInner()).getRight();
    assertEquals(ComparisonOperator.IN, in.getOperator());
    assertEquals("c", in.getLeftColumnName());
    assertEquals("2", text(((ListExpression) in.getRight()).getItems()[1]));

    // Printing normalises the input: keywords in upper case, AS added to an implicit alias, and
    // NOT before LIKE wrapped in brackets.
    parse("select COUNT(*), 1, 'v' v2, -2.5 AS n FROM cat.sch.t WHERE NOT a LIKE 'x%' OR b NOT IN (1) ORDER BY a DESC, b",
        "SELECT COUNT(*), 1, 'v' AS v2, -2.5 AS n FROM cat.sch.t WHERE NOT (a LIKE 'x%') OR b NOT IN (1) ORDER BY a DESC, b");
    parse("SELECT [my col] FROM (SELECT [Order] FROM t WHERE x = 'it''s') q", "SELECT [my col] FROM (SELECT [Order] FROM t WHERE x = 'it''s') q");
    assertEquals(QueryType.EXPLAIN, SqlParser.parse("EXPLAIN SELECT a FROM t").getQueryType());
  }

  @Test
  void parametersBindByPosition() throws Exception {
    // Parameters are listed in text order whether positional or named, so this query gives ?,
    // @name, ?.
    SqlParser q = SqlParser.parse("SELECT a FROM t WHERE a = ? AND b = @name OR c IN (?)");
    List<ValueExpression> params = q.getParameters();
    assertEquals(List.of("?", "@name", "?"), List.of(params.get(0).getName(), params.get(1).getName(), params.get(2).getName()));
    // Binding a value to the second parameter changes only that spot in the printed SQL; both ?
    // marks remain.
    params.get(1).setValue(new TableRef(SystemType.STRING, "v"));
    assertEquals("SELECT a FROM t WHERE a = ? AND b = 'v' OR c IN (?)", q.getStatement().toString());
    assertEquals(2, SqlParser.parse("UPDATE t SET a = ? WHERE b = ?").getParameters().size());
  }

  @Test
  void setOperators() throws Exception {
    for (SetOperator op : SetOperator.values()) {
      // An underscore in a constant's name stands for a space in the SQL keyword.
      String sql = "SELECT a FROM t " + op.name().replace('_', ' ') + " SELECT b FROM s WHERE b = ?";
      CompositeNode c = (CompositeNode) parse(sql, sql);
      assertEquals(op, c.getOperator());
      assertEquals("t", c.getPrimary().getTable().getName());
      assertEquals("s", c.getSecondary().getTable().getName());
      // The one ? in the second query is reported by the composite node.
      assertEquals(1, c.getParameters().size());
    }
    // Three queries joined by UNION nest to the left, so the primary side is itself a
    // CompositeNode.
    CompositeNode c = (CompositeNode) parse("SELECT a FROM t UNION SELECT b FROM s UNION SELECT c FROM r ORDER BY a",
        "SELECT a FROM t UNION SELECT b FROM s UNION SELECT c FROM r ORDER BY a");
    assertTrue(c.getPrimary() instanceof CompositeNode);
    // The trailing ORDER BY belongs to the outer node only, so the inner composite has no filters.
    assertEquals(1, c.getFilters().size());
    assertTrue(c.getPrimary().getFilters().isEmpty());
  }

  @Test
  void deleteAndExec() throws Exception {
    String sql = "DELETE FROM t WHERE id = 'x'";
    SqlParser q = SqlParser.parse(sql);
    assertEquals(QueryType.DELETE, q.getQueryType());
    assertEquals("x", text(((ComparisonCondition) q.getCriteria()).getRight()));
    parse(sql, sql);

    sql = "EXEC p @a = 'x', @b = 2";
    q = SqlParser.parse(sql);
    assertTrue(q.isProcedureCall());
    assertEquals("p", q.getTable().getName());
    // The @ prefix is dropped from parameter names in the value list.
    assertEquals(List.of("a", "b"), names(q.getStatement().getValues()));
    assertEquals("2", text(q.getStatement().getValues().get(1).getValue()));
    parse(sql, sql);
    // EXECUTE and a name without @ are accepted and printed in the canonical EXEC @a form.
    parse("EXECUTE p a = 'x'", "EXEC p @a = 'x'");
  }

  @Test
  void cloneChangesIndependently() throws Exception {
    SqlParser q = SqlParser.parse("INSERT INTO t (a) VALUES (?)");
    SqlParser copy = (SqlParser) q.clone();
    // Binding on the clone must not reach the original's parameter, so the clone holds its own
    // parameter objects.
    copy.getParameters().get(0).setValue(new TableRef(SystemType.NUMBER, "7"));
    assertEquals("INSERT INTO t (a) VALUES (7)", copy.getStatement().toString());
    assertEquals("INSERT INTO t (a) VALUES (?)", q.getStatement().toString());

    UpdateStatement u = (UpdateStatement) SqlParser.parse("UPDATE t SET a = 1 WHERE b = 2").getStatement();
    UpdateStatement uc = (UpdateStatement) u.clone();
    // addKeyInfo ANDs the new condition onto the existing WHERE rather than replacing it.
    uc.addKeyInfo((Condition) SqlParser.parse("SELECT * FROM t WHERE c = 3").getCriteria());
    assertEquals("UPDATE t SET a = 1 WHERE b = 2 AND c = 3", uc.toString());
    assertEquals("UPDATE t SET a = 1 WHERE b = 2", u.toString());

    CompositeNode c = (CompositeNode) SqlParser.parse("SELECT a FROM t UNION SELECT b FROM s").getStatement();
    CompositeNode cc = (CompositeNode) c.clone();
    // Setting a condition on the clone's second query leaves the original composite without any
    // WHERE.
    cc.getSecondary().setKeyInfo(new ComparisonCondition(new Identifier("b"), ComparisonOperator.EQUAL, new ValueExpression("?")));
    assertEquals("SELECT a FROM t UNION SELECT b FROM s WHERE b = ?", cc.toString());
    assertEquals("SELECT a FROM t UNION SELECT b FROM s", c.toString());

    // The arguments are the name, the quoted flag, the value and the alias; both copies must keep
    // the quoted flag and the alias.
    ValueExpression v = new ValueExpression("@p", true, new TableRef(SystemType.STRING, "v"), "a");
    for (ValueExpression vc : List.of((ValueExpression) v.clone(), v.withName("@q"))) {
      assertTrue(vc.isQuoted());
      assertEquals("a", vc.getAlias());
    }
  }

  @Test
  void errors() {
    // Each pair is an input query and the exact DriverException message it must raise.
    String[][] cases = {
      {"INSERT INTO t (a) VALUES (1, 2)", "VALUES clause does not match with columns list."},
      {"INSERT INTO t (a, b) VALUES (1)", "VALUES clause does not match with columns list."},
      {"INSERT INTO t (a, b) SELECT c FROM s", "SQL column count does not match."},
      {"INSERT INTO", "Expected table name but statement ended prematurely."},
      {"INSERT INTO t (a) 1", "Expected 'VALUES'. Found: 1"},
      {"UPDATE t WHERE a = 1", "Incorrect syntax near 'WHERE'."},
      {"UPDATE t SET a WHERE", "Expected column=value expression but found 'a'."},
      {"UPDATE t SET a > 1", "Expected '=' but found '>'."},
      {"UPDATE t (*) = SELECT * FROM s", "Column name '*' cannot be used for UPDATE-SELECT query."},
      {"NativeExecute", "Expected a native statement after 'NativeExecute', but statement ended prematurely."},
      {"NativeExecute 'a' b", "Unexpected token encountered: [b]."},
      {"TRUNCATE TABLE t WITH (PARTITIONS (x))", "Unexpected token encountered: [x]."},
      {"TRUNCATE TABLE t WITH PARTITIONS", "Expected '('. Found: PARTITIONS"},
      {"SELECT a FROM t x y", "Unexpected token encountered: [y]."},
      {"SELECT a FROM t WHERE a =", "Expected value but statement ended prematurely."},
      {"SELECT a FROM t WHERE a IS 1", "Expected 'NULL'. Found: 1"},
      {"SELECT a FROM t WHERE 1", "Expected a condition but found '1'."},
      {"SELECT a FROM", "Expected table name but statement ended prematurely."},
      {"SELECT 'a", "Unterminated quoted text starting at 7."},
      {"DROP TABLE t", "Unexpected token encountered: [DROP]."},
      {"", "Expected a statement but statement ended prematurely."},
    };
    for (String[] c : cases) {
      // The query text is passed as the assertion message so a failure names the case.
      DriverException e = assertThrows(DriverException.class, () -> SqlParser.parse(c[0]), c[0]);
      assertEquals(c[1], e.getMessage(), c[0]);
    }
  }

  private static List<String> visit(String sql) throws Exception {
    List<String> seen = new ArrayList<String>();
    // Each part is labelled by kind: table nodes as "table" plus their name, other statement
    // objects by class name, anything else as its text.
    SqlParser.parse(sql).getStatement().execute(part -> seen.add(
        part instanceof QueryNode ? "table " + ((QueryNode) part).getName() : part instanceof AbstractDatabaseObject
            ? part.getClass().getSimpleName() : String.valueOf(part)));
    return seen;
  }

  @Test
  void visitorSeesPartsInOrder() throws Exception {
    // An INSERT ... SELECT hands over itself, its column, its table and then the nested SELECT
    // with that SELECT's own parts.
    assertEquals(List.of("InsertStatement", "a", "table t", "SelectStatement", "c", "table s", "d = 1"),
        visit("INSERT INTO t (a) SELECT c FROM s WHERE d = 1"));
    assertEquals(List.of("UpdateStatement", "table t", "a", "b = 2", "table s"), visit("UPDATE t SET a = 1 FROM s WHERE b = 2"));
    // In the UPDATE-SELECT form the column has no value of its own, so the callback gets null,
    // printed as "null".
    assertEquals(List.of("UpdateStatement", "table t", "a", "null", "SelectStatement", "x", "table s"), visit("UPDATE t (a) = SELECT x FROM s"));
    assertEquals(List.of("SelectStatement", "a", "table t", "SelectStatement", "b", "table s"), visit("SELECT a FROM t UNION SELECT b FROM s"));
    assertEquals(List.of("table t"), visit("TRUNCATE t"));
    // A native statement exposes no parts to the callback.
    assertEquals(List.of(), visit("NativeExecute 'x'"));
  }
}
