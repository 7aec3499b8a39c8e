package BrivaVex;

/**
 * Sees the parts of a statement, in order, when the statement's execute(visitor) runs: the
 * statement itself, its table(s), columns and condition (a null where a statement has no condition).
 */
public interface StatementVisitor {
  void visit(Object part) throws Exception;
}
