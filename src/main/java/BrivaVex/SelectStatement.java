/*
 * Holds a SELECT's column list, WHERE condition and ORDER BY items as a tree that visitors walk
 * and SqlTranslator reads, with the FROM table kept by the base class. The key-info methods all
 * map onto the WHERE clause, so addKeyInfo grows it by AND. clone builds a new statement whose
 * table, condition and lists are cloned rather than shared with the source.
 */
package BrivaVex;

/**
 * SELECT columns [FROM table] [WHERE condition] [ORDER BY ...]; a UNION is a CompositeNode.
 */
public class SelectStatement extends AbstractDatabaseObject {
  private CloneableList<Row> columns = new CloneableList<Row>();
  private Condition whereClause;
  private CloneableList<Filter> orderBy = new CloneableList<Filter>();
  protected CloneableList<ValueExpression> parameters = new CloneableList<ValueExpression>();

  public SelectStatement(DatabaseContext context) {
    super(context);
  }

  @Override
  public void execute(StatementVisitor visitor) throws Exception {
    // Order matters to visitors: the statement first, then each column, then the FROM table if
    // there is one, then the WHERE condition if there is one.
    visitor.visit(this);
    for (Row column : createColumnList()) {
      column.execute(visitor);
    }
    if (getTable() != null) {
      visitor.visit(getTable());
    }
    if (getKeyInfo() != null) {
      visitor.visit(getKeyInfo());
    }
  }

  public void accept(StatementVisitor visitor) throws Exception {
    execute(visitor);
  }

  @Override
  public CloneableList<Row> createColumnList() {
    return columns;
  }

  @Override
  public void setColumnList(CloneableList<Row> columns) {
    this.columns = columns;
  }

  public CloneableList<Row> getColumns() {
    return createColumnList();
  }

  public void setColumns(CloneableList<Row> columns) {
    setColumnList(columns);
  }

  /** The tables of FROM (one, or none). */
  public CloneableList<QueryNode> getTables() {
    CloneableList<QueryNode> tables = new CloneableList<QueryNode>();
    if (getTable() != null) {
      tables.add(getTable());
    }
    return tables;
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
    // Example: with WHERE a=1, adding b=2 gives (a=1) AND (b=2); with no condition yet, the new
    // one stands alone.
    whereClause = whereClause == null ? keyInfo : new CompoundCondition(whereClause, LogicalOperator.And, keyInfo);
  }

  /** The ORDER BY items. */
  public CloneableList<Filter> getFilters() {
    return orderBy;
  }

  public void setFilters(CloneableList<Filter> filters) {
    orderBy = filters;
  }

  /** The ? and @name parameters, in the order they are written. */
  public CloneableList<ValueExpression> getParameters() {
    // The statement is translated again on each call, so the parameters reflect any edit made to
    // the tree since the last call.
    SqlTranslator translator = SqlTranslator.getInstance();
    translator.translate(this);
    // The same list object is cleared and refilled, so a list returned by an earlier call changes
    // as well.
    parameters.clear();
    parameters.addAll(translator.getParameters());
    return parameters;
  }

  public boolean hasUnion() {
    // True only for a CompositeNode subclass; a plain SelectStatement always answers false.
    return this instanceof CompositeNode;
  }

  @Override
  public Object clone() {
    // The copy starts with the same connection reference, and copyFrom then replaces its table,
    // columns, condition and ordering.
    SelectStatement copy = new SelectStatement(connection);
    copy.copyFrom(this);
    return copy;
  }

  @Override
  protected void copyFrom(AbstractDatabaseObject other) {
    super.copyFrom(other);
    SelectStatement s = (SelectStatement) other;
    // parameters is not copied here; getParameters rebuilds it from the tree whenever it is asked.
    table = s.table == null ? null : (QueryNode) s.table.clone();
    columns = (CloneableList<Row>) s.columns.clone();
    whereClause = s.whereClause == null ? null : (Condition) s.whereClause.clone();
    orderBy = (CloneableList<Filter>) s.orderBy.clone();
  }
}
