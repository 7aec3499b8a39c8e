/*
 * Answers JDBC result-set metadata from an array of ColumnDescriptors, where JDBC's 1-based column
 * c maps to array slot c-1. Most per-column answers read the descriptor. Catalog, schema and table
 * names are empty, scale is 0, and auto-increment and definitely-writable are false. Type names
 * and class names are derived from the descriptor's java.sql.Types code.
 */
package BrivaVex;

import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;

/**
 * The columns of a result: names, types and sizes from their ColumnDescriptors.
 */
public class TwitterAdsResultSetMetaData implements ResultSetMetaData {

  private ColumnDescriptor[] columns;

  public TwitterAdsResultSetMetaData(ColumnDescriptor[] columns) {
    this.columns = columns;
  }

  private ColumnDescriptor column(int c) throws SQLException {
    // Indexes are 1-based: with three columns, 0 and 4 throw SQLException, and 1 to 3 map to slots
    // 0 to 2.
    if (c < 1 || c > columns.length) {
      throw new SQLException("The column index " + c + " is out of range.");
    }
    return columns[c - 1];
  }

  public int getColumnCount() throws SQLException { return columns.length; }
  public String getColumnName(int c) throws SQLException { return column(c).getName(); }
  /**
   * The label is the column name, because no separate alias is kept.
   */
  public String getColumnLabel(int c) throws SQLException { return column(c).getName(); }
  public int getColumnType(int c) throws SQLException { return column(c).getDataType(); }
  /**
   * JDBCType.valueOf throws IllegalArgumentException, not SQLException, for a code that is not in
   * java.sql.Types.
   */
  public String getColumnTypeName(int c) throws SQLException { return JDBCType.valueOf(column(c).getDataType()).getName(); }
  /**
   * Precision and display size both come from the column size.
   */
  public int getPrecision(int c) throws SQLException { return column(c).getColumnSize(); }
  public int getColumnDisplaySize(int c) throws SQLException { return column(c).getColumnSize(); }
  public int getScale(int c) throws SQLException { return 0; }
  public int isNullable(int c) throws SQLException { return column(c).isNullable() ? columnNullable : columnNoNulls; }
  public boolean isReadOnly(int c) throws SQLException { return column(c).isReadOnly(); }
  public boolean isWritable(int c) throws SQLException { return column(c).isWritable(); }
  public boolean isDefinitelyWritable(int c) throws SQLException { return false; }
  public boolean isSigned(int c) throws SQLException { return column(c).isSigned(); }
  public boolean isSearchable(int c) throws SQLException { return column(c).isSearchable(); }
  public boolean isCurrency(int c) throws SQLException { return column(c).isCurrency(); }
  public boolean isAutoIncrement(int c) throws SQLException { return false; }
  /**
   * Only VARCHAR columns report case sensitivity, so CHAR and other text types report false.
   */
  public boolean isCaseSensitive(int c) throws SQLException { return column(c).getDataType() == Types.VARCHAR; }
  public String getCatalogName(int c) throws SQLException { return ""; }
  public String getSchemaName(int c) throws SQLException { return ""; }
  public String getTableName(int c) throws SQLException { return ""; }

  public String getColumnClassName(int c) throws SQLException {
    // Maps the type code to a Java class name. For example, Types.REAL gives java.lang.Double, and
    // any code not listed, VARCHAR included, gives java.lang.String.
    switch (column(c).getDataType()) {
      case Types.BOOLEAN: return Boolean.class.getName();
      case Types.INTEGER: return Integer.class.getName();
      case Types.BIGINT: return Long.class.getName();
      case Types.DOUBLE: case Types.REAL: return Double.class.getName();
      case Types.DECIMAL: return java.math.BigDecimal.class.getName();
      case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
      case Types.DATE: return java.sql.Date.class.getName();
      case Types.TIME: return java.sql.Time.class.getName();
      default: return String.class.getName();
    }
  }

  /**
   * unwrap succeeds only when this object already implements iface; otherwise it throws
   * SQLFeatureNotSupportedException.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw new SQLFeatureNotSupportedException(); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
