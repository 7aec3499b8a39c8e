package BrivaVex;

/**
 * A column (or input, or output) of a table or procedure: its name and the attributes of its
 * rsb:info element (xs:type, key, readonly, columnsize, desc, references, other:*).
 */
public class ColumnDescriptor {

  private String name;
  private ResultRow attributes = new ResultRow();

  public ColumnDescriptor() {
  }

  /**
   * A null attributes argument keeps the empty set, so attribute lookups always have a set to
   * read.
   */
  public ColumnDescriptor(String name, ResultRow attributes) {
    this.name = name;
    if (attributes != null) {
      this.attributes = attributes;
    }
  }

  public String getName() {
    return name;
  }

  public String getFallbackName() {
    return getName();
  }

  /** The attribute's value, or null; names without case. */
  public String getAttribute(String attr) {
    return attributes.get(attr);
  }

  public String getProperty(String attr) {
    return getAttribute(attr);
  }

  public void setAttribute(String attr, String value) {
    attributes.set(attr, value);
  }

  public ResultRow getAttributes() {
    return attributes;
  }

  /** The xs:type of the column, "string" when none is given. */
  public String getTypeName() {
    // Lowercased, so the matches in getDataType ignore the case of xs:type.
    return SettingsUtil.defaultIfEmpty(getAttribute("xs:type"), "string").toLowerCase();
  }

  /** The java.sql.Types code of the column's xs:type. */
  public int getDataType() {
    String type = getTypeName();
    if (type.equals("datetime") || type.equals("timestamp")) return java.sql.Types.TIMESTAMP;
    if (type.equals("date")) return java.sql.Types.DATE;
    if (type.equals("time")) return java.sql.Types.TIME;
    if (type.equals("boolean") || type.equals("bool")) return java.sql.Types.BOOLEAN;
    if (type.equals("int") || type.equals("integer")) return java.sql.Types.INTEGER;
    if (type.equals("long")) return java.sql.Types.BIGINT;
    if (type.equals("double")) return java.sql.Types.DOUBLE;
    if (type.equals("float")) return java.sql.Types.REAL;
    if (type.equals("decimal")) return java.sql.Types.DECIMAL;
    // Any type not listed here, "string" included, maps to VARCHAR.
    return java.sql.Types.VARCHAR;
  }

  /** The columnsize attribute, else the usual size of the column's type. */
  public int getColumnSize() {
    try {
      // A missing or non-numeric columnsize throws here and falls back to the type's default; for
      // example, a long column without columnsize gives 19.
      return Integer.parseInt(getAttribute("columnsize"));
    } catch (Exception ex) {
      switch (getDataType()) {
        case java.sql.Types.BOOLEAN: return 1;
        case java.sql.Types.INTEGER: return 10;
        case java.sql.Types.BIGINT: return 19;
        case java.sql.Types.DOUBLE: case java.sql.Types.REAL: return 15;
        case java.sql.Types.DECIMAL: return 38;
        case java.sql.Types.TIMESTAMP: return 23;
        case java.sql.Types.DATE: return 10;
        case java.sql.Types.TIME: return 8;
        default: return 2000;
      }
    }
  }

  /** Key and required columns are not nullable. */
  public boolean isNullable() {
    // A key column is never nullable, even without required or other:isrequired.
    return !isKey() && !SettingsUtil.toBoolean(getAttribute("required"), false) && !SettingsUtil.toBoolean(getAttribute("other:isrequired"), false);
  }

  public boolean isKey() {
    return SettingsUtil.toBoolean(getAttribute("key"), false);
  }

  public boolean isReadOnly() {
    return SettingsUtil.toBoolean(getAttribute("readonly"), false);
  }

  public boolean isWritable() {
    return !isReadOnly();
  }

  public boolean isSigned() {
    int type = getDataType();
    // Only numeric types are signed.
    return type == java.sql.Types.INTEGER || type == java.sql.Types.BIGINT || type == java.sql.Types.DOUBLE
        || type == java.sql.Types.REAL || type == java.sql.Types.DECIMAL;
  }

  public boolean isSearchable() {
    return true;
  }

  public boolean isCurrency() {
    return false;
  }

  public ColumnDescriptor copy() {
    return new ColumnDescriptor(name, ResultRow.copyOf(attributes, true));
  }

  /** The column's traits as a ColumnRef (no name or parameter format). */
  public ColumnRef getInfo() {
    return new ColumnRef(null, null, isSigned(), isSearchable(), isWritable(), isReadOnly(), isCurrency());
  }
}
