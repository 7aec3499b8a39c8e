package BrivaVex;

/** An attribute of a script element: its name as written and its text. */
public class Attribute {
  private String name, value;

  public Attribute(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
