package BrivaVex;

/**
 * A parameter's name ("@x", or "?n" for the n-th '?' marker) and value.
 */
public class NamedParameter {
  public String name;
  public Object value;

  public NamedParameter(String name, Object value) {
    this.name = name;
    this.value = value;
  }
}
