package BrivaVex;

/** An attribute of a script element: its name as written and its text, a name=value pair like Property. */
public class Attribute extends Property {
  public Attribute(String name, String value) {
    super(name, value);
  }
}
