/*
 * Holds the state shared by parsed statement objects: the connection, the target table node, a
 * name list, value records, index list and key criteria, and resolves table and column references
 * against that state. Column lookup walks the list from createColumnList(), which the base returns
 * empty, so a subclass must override it before findColumn or the value getters find anything.
 * findColumn first calls findTable, which compares only the root table node from getTable(), and
 * searches a nested query before its own columns. copyFrom copies this state into a clone, and
 * toString renders the statement as SQL text.
 */
package BrivaVex;

import java.util.Iterator;

public abstract class AbstractDatabaseObject
  implements Nameable, DeepCloneable
{
  protected DatabaseContext connection;
  protected CloneableList<String> nameList = new CloneableList();

  protected String name;

  protected QueryNode table;

  /**
   * Value expressions attached to the statement; copyFrom copies this list into a new list that
   * holds the same elements.
   */
  protected CloneableList<ValueExpression> records = new CloneableList();

  /**
   * Stays 0 unless a subclass writes it; no method here changes it.
   */
  protected int position = 0;

  /**
   * Null until setIndexList is called; copyFrom shares the same list object rather than copying
   * it.
   */
  protected CloneableList<Index> indexList = null;

  protected AbstractDatabaseObject(DatabaseContext connection) {
    this.connection = connection;
  }

  public abstract void execute(StatementVisitor visitor)
    throws Exception;

  public DatabaseContext getConnection()
  {
    return this.connection;
  }

  public QueryNode getTable() {
    return this.table;
  }

  /** The table the statement reads or writes. */
  public QueryNode getSource() {
    return getTable();
  }

  /**
   * The base createColumnList builds a new empty list on each call, so setColumnList has nothing
   * to store into and subclasses override both.
   */
  public CloneableList<Row> toList() {
    return createColumnList();
  }

  public CloneableList<String> getNameList() {
    return this.nameList;
  }

  public CloneableList<Row> createColumnList()
  {
    return new CloneableList();
  }

  public void setColumnList(CloneableList<Row> columns)
  {
  }

  public void setIndexList(CloneableList<Index> indexList)
  {
    this.indexList = indexList;
  }

  public CloneableList<Index> getIndexList() {
    return this.indexList;
  }

  public Condition getKeyInfo()
  {
    return null;
  }

  public void setKeyInfo(Condition keyInfo)
  {
  }

  public void addKeyInfo(Condition keyInfo)
  {
  }

  /**
   * Returns null when columnOrAlias is null or nothing matches, and the first matching item wins.
   * A qualifier that findTable cannot resolve leaves table null, so every item passes the table
   * check and the qualifier is ignored. Example: findColumn("o", "ID") with root name "o" and
   * table name "orders" accepts an item whose table is named "orders", then matches it if its name
   * or, for an Identifier, its alias equals "id" ignoring case.
   */
  public SelectItem findColumn(String tableOrAlias, String columnOrAlias)
  {
    SelectItem column = null;

    if (columnOrAlias == null) {
      return column;
    }
    QueryNode table = null;
    if ((tableOrAlias != null) && (tableOrAlias.length() > 0)) {
      table = findTable(tableOrAlias);
      if ((table != null) && (table.hasNestedQuery())) {
        SelectItem subColumn = table.getNestedQuery().findColumn(null, columnOrAlias);
        if (subColumn != null) {
          return subColumn;
        }
      }
    }

    // Each element is cast to SelectItem, so subclasses must fill this list with SelectItem
    // instances or the cast throws.
    CloneableList columns = createColumnList();
    for (int i = 0; i < columns.size(); i++) {
      SelectItem item = (SelectItem)columns.get(i);
      String itemAlias = item.getAlias();
      String itemName = item.getName();
      QueryNode itemTable = item.getTable();

      // Items without a table match any table
      boolean check = true;
      if (table != null) {
        String name = table.getName();
        String tableName = table.getTableName();

        if (itemTable != null) {
          check = false;
          if ((tableOrAlias.equals(itemTable.getName())) || (tableOrAlias.equals(itemTable.getTableName())))
          {
            check = true;
          } else {
            if ((name.equals(itemTable.getName())) || (name.equals(itemTable.getTableName())))
            {
              check = true;
            } else {
              if ((tableName.equals(itemTable.getName())) || (tableName.equals(itemTable.getTableName())))
              {
                check = true;
              }
            }
          }
        }
      }
      if (check) {
        if ((item instanceof Identifier)) {
          if ((columnOrAlias.equalsIgnoreCase(itemAlias)) || (columnOrAlias.equalsIgnoreCase(itemName))) {
            column = item;
            break;
          }
        }
        else if (columnOrAlias.equalsIgnoreCase(itemName)) {
          column = item;
          break;
        }
      }
    }

    return column;
  }

  /**
   * Only the root table is checked. A null root, or a null name, returns the root itself, which
   * may be null. Otherwise the name must equal the root's table name or its name, ignoring case,
   * or the result is null.
   */
  public QueryNode findTable(String tableNameOrAlias)
  {
    QueryNode table = null;
    QueryNode root = getTable();
    if ((root == null) || (tableNameOrAlias == null))
    {
      table = root;
    }
    else if ((StringUtils.equalsIgnoreCase(tableNameOrAlias, root.getTableName())) || (StringUtils.equalsIgnoreCase(tableNameOrAlias, root.getName())))
    {
      table = root;
    }

    return table;
  }

  public CloneableList<ValueExpression> getRecords() {
    return this.records;
  }

  public void setRecords(CloneableList<ValueExpression> records) {
    this.records = records;
  }

  public int getPosition() {
    return this.position;
  }

  /**
   * Prefers an explicit name with text, then the name of the table's root node, and otherwise
   * returns an empty string rather than null.
   */
  public String getDisplayName()
  {
    if (ParserUtils.hasText(this.name)) {
      return this.name;
    }
    if (getTable() != null) {
      QueryNode root = getTable().getRoot();

      if ((root != null) && (root.getName() != null)) {
        return root.getName();
      }
      return "";
    }
    return "";
  }

  public void setTable(QueryNode table)
  {
    this.table = table;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public boolean isReadOnly() {
    return false;
  }

  public boolean isEditable()
  {
    return false;
  }

  @Override
  public abstract Object clone();

  /**
   * nameList is cloned, but connection, table and indexList are shared with the source object. The
   * records list is rebuilt but holds the same ValueExpression references, so changing an element
   * is seen by both objects.
   */
  protected void copyFrom(AbstractDatabaseObject other)
  {
    this.connection = other.connection;
    this.nameList = ((other.nameList == null) ? null : (CloneableList)other.nameList.clone());

    this.name = other.name;
    this.table = other.table;
    this.indexList = other.indexList;
    if (other.records == null) {
      this.records = null;
    } else {
      this.records = new CloneableList();
      Iterator iterator = other.records.iterator();
      while (iterator.hasNext()) {
        ValueExpression value = (ValueExpression)iterator.next();
        this.records.add(value);
      }
    }
  }

  // The names later readers use for parts of the statement
  public Condition getCriteria() {
    return getKeyInfo();
  }

  public String getTableName() {
    // Uses the node's getName(), not getTableName(), which findColumn treats as a separate value;
    // a null table gives null.
    return this.table == null ? null : this.table.getName();
  }

  /** The columns with the values the statement gives them (INSERT values, EXEC parameters). */
  public CloneableList<Row> getValues() {
    return createColumnList();
  }

  public CloneableList<Row> getInsertValues() {
    return getValues();
  }

  @Override
  public String toString() {
    String answer = null;
    try {
      // translate must run before getText reads the result. Any failure is returned as stack-trace
      // text instead of being thrown, so toString never propagates an exception.
      SqlTranslator sqlTranslator = SqlTranslator.getInstance();
      sqlTranslator.translate(this);
      answer = sqlTranslator.getText();
    } catch (Exception ex) {
      answer = StringUtils.stackTrace(ex);
    }
    return answer;
  }
}
