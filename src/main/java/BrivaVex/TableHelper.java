package BrivaVex;

/**
 * Creates and drops the tables of a cache database through its session.
 */
public class TableHelper {
  public static void dropTable(DatabaseSession session, QueryNode table) throws Exception {
    session.dropTable(table);
  }

  /**
   * Creates the table with the columns' types in the database; keys null: the columns that KeyChecker
   * takes for keys; modifier: TEMP, or null.
   */
  public static void createTable(DatabaseSession session, QueryNode table, ColumnDescriptor[] columns, String[] keys,
      String modifier, ColumnOptions options) throws Exception {
    TableStatement create = new TableStatement(table);
    create.setModifier(modifier);
    for (ColumnDescriptor c : columns) {
      boolean key = keys == null ? KeyChecker.isKeyColumn(c, options) : java.util.Arrays.asList(keys).contains(c.getName());
      create.addColumn(c.getName(), session.getColumnType(c), key);
    }
    run(session, create);
  }

  /** Runs a statement tree that gives no rows. */
  static void run(DatabaseSession session, AbstractDatabaseObject statement) throws Exception {
    JdbcStatement s = session.prepare(new QueryRequest(new SqlQuery(statement), 1));
    try {
      session.execute(s, null, 0);
    } finally {
      s.dispose();
    }
  }
}
