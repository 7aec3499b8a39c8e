package BrivaVex;

/**
 * A type of a cache database, as a dialect's type list gives it. The dialects name its fields in several
 * ways; the getters join them: the type code (sqlType, dataType), the JDBC type it stands for (baseSqlType,
 * baseType, mappedType, jdbcType; else the type code), its largest size (precision, columnSize), and the
 * text that CREATE TABLE takes (createFormat with {0} size and {1} scale, else typeName).
 */
public class SqlTypeInfo {
  public String typeName;
  public int sqlType, dataType;
  public int baseSqlType, baseType, mappedType, jdbcType;
  public int precision, columnSize;
  public String createFormat, createParams;
  public String nativeTypeName, sqlTypeName, localTypeName, mappedTypeName;
  public String literalPrefix, literalSuffix;
  public String maxPrecision, maxScale, minScale, defaultPrecision, defaultScale;
  public boolean nullable, searchable, caseInsensitive, preferred, fixedLength;

  public int getType() {
    // 0 means unset, so dataType then stands.
    return sqlType != 0 ? sqlType : dataType;
  }

  public int getBaseType() {
    // The first non-zero field in this order wins; 0 when all are zero.
    for (int t : new int[] { baseSqlType, baseType, mappedType, jdbcType, getType() }) {
      if (t != 0) {
        return t;
      }
    }
    return 0;
  }

  /** The largest size the type holds; 0 when not known. */
  public int getSize() {
    return precision != 0 ? precision : columnSize;
  }

  /** The type as CREATE TABLE takes it for a column of that size (within the type's) and scale. */
  public String getCreateText(int size, String scale) {
    String text = createFormat != null ? createFormat : typeName;
    // If the type's size is 0, any positive size passes. A size over the limit is cut to it (255
    // and 300 give 255); a size of 0 or less takes defaultPrecision, else the type's size.
    if (size <= 0 || (getSize() > 0 && size > getSize())) {
      size = size > 0 || defaultPrecision == null ? getSize() : Integer.parseInt(defaultPrecision);
    }
    // The scale falls back to defaultScale, then to "0": "DECIMAL({0},{1})" with size 10 and no
    // scale gives "DECIMAL(10,0)".
    return StringUtils.format(text, size, StringUtils.defaultIfEmpty(scale, StringUtils.defaultIfEmpty(defaultScale, "0")));
  }
}
