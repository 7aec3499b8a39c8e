package BrivaVex;

import java.math.BigDecimal;

/**
 * A value written in SQL (a literal, or a value bound to a parameter): its type and its text.
 */
public class TableRef implements DeepCloneable {
  private final SystemType type;
  private final String text;

  public TableRef(SystemType type, String text) {
    this.type = type;
    this.text = type == SystemType.NULL ? null : text;
  }

  public static TableRef nullValue() {
    return new TableRef(SystemType.NULL, null);
  }

  public static TableRef emptyValue() {
    return new TableRef(SystemType.STRING, "");
  }

  public static TableRef defaultValue() {
    return new TableRef(SystemType.DEFAULT, "DEFAULT");
  }

  public boolean isNull() {
    return type == SystemType.NULL;
  }

  public SystemType getValueType() {
    return type;
  }

  public int getTypeCode() {
    return type.getCode();
  }

  /**
   * The value as Java sees it: null, a String or a BigDecimal.
   */
  public Object getValue() {
    return type == SystemType.NUMBER ? new BigDecimal(text) : text;
  }

  public String asString(String defaultValue) {
    return text == null ? defaultValue : text;
  }

  @Override
  public Object clone() {
    return new TableRef(type, text);
  }
}
