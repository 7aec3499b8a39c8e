package BrivaVex;

/**
 * The parsed statement under the name the dialects and EXPLAIN use (see SqlParser); parse() makes these.
 */
public class SqlQuery extends SqlParser {
  /**
   * This lets the trees made by parse() be handed out as SqlQuery.
   */
  public SqlQuery(String text, DatabaseContext context, QueryType type) {
    super(text, context, type);
  }

  public SqlQuery(AbstractDatabaseObject statement) {
    super(statement);
  }
}
