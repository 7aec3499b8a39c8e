package BrivaVex;

/** rsb:else: its children run when the enclosing rsb:match does not match. */
public class ElseNode extends ScriptNode {
  /**
   * Package-private, so only classes of this package build it.
   */
  ElseNode(StatementNode element) throws SqlSyntaxException {
    super(element, "else");
  }
}
