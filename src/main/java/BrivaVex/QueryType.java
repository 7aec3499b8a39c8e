package BrivaVex;

/**
 * The kind of a statement (also called SqlKind and StatementType).
 */
public enum QueryType {
  UNKNOWN, SELECT, INSERT, UPDATE, DELETE, EXEC, TRUNCATE, NATIVE, EXPLAIN, CREATE
}
