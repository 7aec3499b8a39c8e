package BrivaVex;

/** An attribute of a script element (see Attribute). */
public class ElementAttribute extends TagAttribute {
  public ElementAttribute(String name, String value) {
    super(name, value);
  }
}
