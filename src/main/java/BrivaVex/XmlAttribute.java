package BrivaVex;

/** An attribute of a script element (see Attribute). */
public class XmlAttribute extends Attribute {
  public XmlAttribute(String name, String value) {
    super(name, value);
  }
}
