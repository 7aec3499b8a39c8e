package BrivaVex;

/**
 * A table of a statement: [alias.][schema.]name with the alias it is given in FROM, or a query
 * in parentheses. getAlias() is the first part of a three-part name, which the dialects hand on as
 * the catalog; getTableName() is the name the statement refers to the table by (its FROM alias,
 * else its name).
 */
public class QueryNode implements TableName, DeepCloneable {
  private final String alias;
  private final String schema;
  private final String name;
  private final String correlation;
  private final AbstractDatabaseObject nestedQuery;

  private QueryNode(Builder b) {
    alias = b.alias;
    schema = b.schema;
    name = b.name;
    correlation = b.correlation;
    nestedQuery = b.nestedQuery;
  }

  public static Builder newBuilder(String name) {
    return new Builder(null, null, name);
  }

  public static Builder builderOf(String alias, String schema, String name) {
    return new Builder(alias, schema, name);
  }

  @Override
  public String getAlias() {
    return alias;
  }

  @Override
  public String getSchema() {
    return schema;
  }

  @Override
  public String getName() {
    return name;
  }

  public String getTableName() {
    return correlation != null ? correlation : name;
  }

  /** The first table of the FROM tree this node starts; a single table is its own root. */
  public QueryNode getRoot() {
    return this;
  }

  public boolean hasNestedQuery() {
    return nestedQuery != null;
  }

  public AbstractDatabaseObject getNestedQuery() {
    return nestedQuery;
  }

  /** The statement whose rows a batch statement writes to this table (INSERT ... SELECT, UPDATE ... = SELECT). */
  public AbstractDatabaseObject getSourceStatement() {
    return getNestedQuery();
  }

  public AbstractDatabaseObject getCommand() {
    return getSourceStatement();
  }

  public String getDisplayName() {
    return name;
  }

  @Override
  public Object clone() {
    return new Builder(alias, schema, name).as(correlation)
        .nested(nestedQuery == null ? null : (AbstractDatabaseObject) nestedQuery.clone()).build();
  }

  public static final class Builder {
    private final String alias;
    private final String schema;
    private final String name;
    private String correlation;
    private AbstractDatabaseObject nestedQuery;

    private Builder(String alias, String schema, String name) {
      this.alias = alias;
      this.schema = schema;
      this.name = name;
    }

    /** The alias given to the table in FROM. */
    public Builder as(String correlation) {
      this.correlation = correlation;
      return this;
    }

    public Builder nested(AbstractDatabaseObject query) {
      this.nestedQuery = query;
      return this;
    }

    public QueryNode build() {
      return new QueryNode(this);
    }
  }
}
