package BrivaVex;

/** An element handler that is told of each child element once the child is compiled. */
public interface NodeContainer {
  /**
   * Called once for each child, in the order the children are compiled.
   */
  void setChild(StatementNode child);
}
