package BrivaVex;

/**
 * What a dialect's cache database takes (its state, options, capabilities, configuration or settings:
 * one object under those names).
 */
public class DialectState {
  /** The kinds of changing statements the database takes (null: all); reads are always taken. */
  public String[] statementTypes;
  /** With limitStatements, the kinds of statements the database refuses. */
  public boolean limitStatements;
  public String[] blockedStatements;
  /**
   * Whether the cache database accepts DROP TABLE IF EXISTS and CREATE TABLE ... LIKE.
   */
  public boolean supportsDropTableIfExists;
  public boolean supportsCreateTableLike;
  // Set by the dialects; nothing reads them yet.
  public String[] propertyNames;
  public boolean singleCatalog;
  public boolean customDialect;
  public boolean enabled;
  public boolean cdsMode;
}
