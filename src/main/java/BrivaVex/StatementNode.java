package BrivaVex;

import java.util.Vector;

/**
 * An element of an rsb: script: its tag name, its attributes (Attribute, in document order),
 * its children, the file it comes from and its line there, and the handler (node) compiled from it.
 */
public class StatementNode {
  public String name;
  /**
   * Holds Attribute objects only, because getAttribute casts every entry to Attribute.
   */
  public Vector attributes = new Vector();
  /** The handler that runs this element. */
  public ExecutableNode node;
  /** The script file the element comes from. */
  public FileInfo script;
  /** The line of the element in its file. */
  public int line;
  /** On a script's root element: what its rsb:info declares. */
  public CompiledResult compiledResult;
  private StatementNode parent;
  private Vector children = new Vector();

  public StatementNode(String name, FileInfo script, int line) {
    this.name = name;
    this.script = script;
    this.line = line;
  }

  /** The value of the attribute, or null. */
  public String getAttribute(String attrName) {
    for (Object a : attributes) {
      // Names match without case, and the first attribute with the name wins when a name repeats.
      if (((Attribute) a).getName().equalsIgnoreCase(attrName)) {
        return ((Attribute) a).getValue();
      }
    }
    return null;
  }

  public Vector getChildren() {
    return children;
  }

  public void addChild(StatementNode child) {
    children.add(child);
  }

  public void removeChild(StatementNode child) {
    children.remove(child);
  }

  public void setParent(StatementNode parent) {
    this.parent = parent;
  }

  /** The root element of the script this element belongs to (of the including script, for an included one). */
  public StatementNode getRoot() {
    // Climbs parent links until one is unset, so an element that was never given a parent is its
    // own root.
    return parent == null ? this : parent.getRoot();
  }
}
