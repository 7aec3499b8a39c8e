package BrivaVex;

/**
 * A text a method hands back through its argument.
 */
public class StringHolder {
  public String value;
}
