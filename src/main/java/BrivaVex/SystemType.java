package BrivaVex;

import java.sql.Types;

/**
 * Types of the values written in SQL text, with their java.sql.Types code.
 */
public enum SystemType {
  NULL(Types.NULL), STRING(Types.VARCHAR), NUMBER(Types.NUMERIC), DEFAULT(Types.OTHER);

  private final int code;

  SystemType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
