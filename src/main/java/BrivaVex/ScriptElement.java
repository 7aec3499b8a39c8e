package BrivaVex;

/** A script element as the engine makes it: one object for every name its users give it (see StatementNode). */
public class ScriptElement extends XmlElement {
  public ScriptElement(String name, FileInfo script, int line) {
    super(name, script, line);
  }
}
