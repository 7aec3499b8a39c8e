package BrivaVex;

/** An attribute of a script element (see Attribute). */
public class TagAttribute extends XmlAttribute {
  public TagAttribute(String name, String value) {
    super(name, value);
  }
}
