package BrivaVex;

/** A script element (see StatementNode). */
public class XmlElement extends TagInfo {
  public XmlElement(String name, FileInfo script, int line) {
    super(name, script, line);
  }
}
