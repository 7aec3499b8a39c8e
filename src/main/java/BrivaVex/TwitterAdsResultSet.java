/*
 * Presents a QueryResult as a JDBC ResultSet that only moves forward with next and never writes.
 * Every read goes through raw, which checks that the set is open and the cursor is on a row, turns
 * the 1-based JDBC index into the QueryResult's 0-based one and records wasNull. The typed getters
 * then convert that stored object: the numeric ones go through getBigDecimal and the date and time
 * ones through getTimestamp. Label forms resolve the name with findColumn first. The QueryResult
 * holds the cursor, so next, getRow and the before-first and after-last checks all read or move
 * its state.
 */
package BrivaVex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;
import java.util.Map;

/**
 * A forward-only, read-only ResultSet over a QueryResult. Values are converted to the type asked for;
 * getObject gives the column's own type.
 */
public class TwitterAdsResultSet implements ResultSet {

  /**
   * The source of rows, columns and cursor position; this object keeps no row index of its own, so
   * next and every read act on the QueryResult's state.
   */
  private QueryResult result;
  /**
   * The owning statement as passed in; only getStatement reads it.
   */
  private Statement statement;
  /**
   * Set by close and never cleared; once it is true, checkOpen rejects reads and moves.
   */
  private boolean closed = false;
  /**
   * Result of the last raw call that got past its checks: true when the stored value was null. A
   * call that throws before reading leaves the earlier value in place.
   */
  private boolean wasNull = false;

  /**
   * Keeps the given QueryResult itself rather than copying its rows, so reading starts wherever
   * its cursor stands at this point.
   */
  public TwitterAdsResultSet(QueryResult result, Statement statement) {
    this.result = result;
    this.statement = statement;
  }

  /**
   * Returns the exception rather than throwing it, so each unsupported method writes throw
   * unsupported() and the compiler sees that the method cannot complete normally.
   */
  private static SQLException unsupported() {
    return new SQLFeatureNotSupportedException();
  }

  /**
   * Called first by raw, next, getMetaData, findColumn and the row-position queries; close,
   * isClosed and wasNull skip it, so they still work after close.
   */
  private void checkOpen() throws SQLException {
    if (closed) {
      throw ConnectionHelper.toSQLException(ErrorFactory.createException(300));
    }
  }

  /**
   * Shared first step of every typed getter. The checks run in a fixed order: closed set, cursor
   * before the first row, cursor past the last row, then the column index against the column
   * count. A set with three columns accepts 1 to 3, while 0 or 4 fail with the out-of-range
   * message.
   */
  private Object raw(int column) throws SQLException {
    checkOpen();
    if (result.isBeforeFirst()) {
      throw ConnectionHelper.toSQLException(ErrorFactory.createException(301));
    }
    if (result.isAfterLast()) {
      throw ConnectionHelper.toSQLException(ErrorFactory.createException(302));
    }
    if (column < 1 || column > result.getColumns().length) {
      throw new SQLException("The column index " + column + " is out of range.");
    }
    // JDBC counts columns from 1 and QueryResult from 0, so column 1 reads slot 0.
    Object value = result.getValue(column - 1);
    wasNull = value == null;
    return value;
  }

  /**
   * Moves the QueryResult's cursor and passes its boolean on unchanged as the JDBC answer to
   * whether a row is now current.
   */
  public boolean next() throws SQLException {
    checkOpen();
    return result.next();
  }

  /**
   * Only marks this set closed; the QueryResult and the statement are left as they are, and a
   * second call changes nothing more.
   */
  public void close() throws SQLException {
    closed = true;
  }

  public boolean isClosed() throws SQLException {
    return closed;
  }

  /**
   * Reports only on the most recent raw call, so it must follow the getter it refers to; getters
   * that return 0 or false for a null value leave it true.
   */
  public boolean wasNull() throws SQLException {
    return wasNull;
  }

  /**
   * Builds a fresh metadata object from the column array on every call; this works without a
   * current row.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    return new TwitterAdsResultSetMetaData(result.getColumns());
  }

  /**
   * QueryResult.findColumn gives a 0-based position or a negative value when the label is absent.
   * The negative case becomes an SQLException, and any other is shifted to 1-based, so position 2
   * comes back as 3.
   */
  public int findColumn(String label) throws SQLException {
    checkOpen();
    int i = result.findColumn(label);
    if (i < 0) {
      throw new SQLException("The column '" + label + "' is not in the result.");
    }
    return i + 1;
  }

  /**
   * Uses the stored object's toString, so a Boolean gives "true" and a BigDecimal keeps its own
   * text.
   */
  public String getString(int c) throws SQLException {
    Object v = raw(c);
    return v == null ? null : v.toString();
  }

  /**
   * Null reads as false. Numbers are true when non-zero as a double, so 0.5 gives true and 0 gives
   * false. Anything else is passed as text to StringUtils.toBoolean, with false as the fallback
   * argument.
   */
  public boolean getBoolean(int c) throws SQLException {
    Object v = raw(c);
    if (v == null) return false;
    if (v instanceof Boolean) return (Boolean) v;
    if (v instanceof Number) return ((Number) v).doubleValue() != 0;
    return StringUtils.toBoolean(v.toString(), false);
  }

  /**
   * Base for every numeric getter. A Boolean maps to 1 or 0, and any other value is parsed from
   * its trimmed text, so " 42.50 " gives 42.50. Text that BigDecimal cannot parse raises an
   * SQLException naming the value and the column.
   */
  public BigDecimal getBigDecimal(int c) throws SQLException {
    Object v = raw(c);
    if (v == null) return null;
    if (v instanceof Boolean) return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
    try {
      return new BigDecimal(v.toString().trim());
    } catch (NumberFormatException ex) {
      throw new SQLException("The value '" + v + "' of column " + c + " is not a number.");
    }
  }

  /**
   * Null reads as 0 here, with wasNull set. longValue drops any fraction, so 12.7 gives 12 and
   * -3.9 gives -3.
   */
  public long getLong(int c) throws SQLException {
    BigDecimal v = getBigDecimal(c);
    return v == null ? 0 : v.longValue();
  }

  /**
   * Narrows the long with a plain cast, which keeps the low 32 bits, so 4294967297 becomes 1. The
   * short and byte getters below narrow the same way to 16 and 8 bits.
   */
  public int getInt(int c) throws SQLException {
    return (int) getLong(c);
  }

  public short getShort(int c) throws SQLException {
    return (short) getLong(c);
  }

  public byte getByte(int c) throws SQLException {
    return (byte) getLong(c);
  }

  /**
   * Goes through BigDecimal as well, so text such as "1e3" gives 1000.0; null reads as 0.0.
   */
  public double getDouble(int c) throws SQLException {
    BigDecimal v = getBigDecimal(c);
    return v == null ? 0 : v.doubleValue();
  }

  public float getFloat(int c) throws SQLException {
    return (float) getDouble(c);
  }

  /**
   * A stored Timestamp comes back as the same object, and any other java.util.Date, including
   * java.sql.Date, is rebuilt from its milliseconds. Other values are parsed from their text by
   * DateFormatter, and a DriverException from it becomes an SQLException.
   */
  public Timestamp getTimestamp(int c) throws SQLException {
    Object v = raw(c);
    if (v == null) return null;
    if (v instanceof Timestamp) return (Timestamp) v;
    if (v instanceof java.util.Date) return new Timestamp(((java.util.Date) v).getTime());
    try {
      return DateFormatter.parse(v.toString()).toTimestamp();
    } catch (DriverException ex) {
      throw ConnectionHelper.toSQLException(ex);
    }
  }

  /**
   * Takes the calendar day of the timestamp's instant as seen in UTC, so an instant at 23:30 UTC
   * yields that same day whatever the JVM's default zone is.
   */
  public Date getDate(int c) throws SQLException {
    Timestamp t = getTimestamp(c);
    return t == null ? null : Date.valueOf(t.toInstant().atZone(java.time.ZoneOffset.UTC).toLocalDate());
  }

  /**
   * Takes the time of day of the instant in UTC; Time.valueOf keeps hours, minutes and seconds and
   * drops any fraction of a second.
   */
  public Time getTime(int c) throws SQLException {
    Timestamp t = getTimestamp(c);
    return t == null ? null : Time.valueOf(t.toInstant().atZone(java.time.ZoneOffset.UTC).toLocalTime());
  }

  /** The value in the column's own type. */
  public Object getObject(int c) throws SQLException {
    // Reads once to test for null and to reach the declared type. The typed getter then reads the
    // slot again, which leaves wasNull unchanged.
    Object v = raw(c);
    if (v == null) return null;
    // Dispatches on the JDBC Types code the column reports. REAL comes back as a Double because it
    // goes through getDouble, and codes without a case return the stored object unchanged.
    switch (result.getColumns()[c - 1].getDataType()) {
      case Types.BOOLEAN: return getBoolean(c);
      case Types.INTEGER: return getInt(c);
      case Types.BIGINT: return getLong(c);
      case Types.DOUBLE: case Types.REAL: return getDouble(c);
      case Types.DECIMAL: return getBigDecimal(c);
      case Types.TIMESTAMP: return getTimestamp(c);
      case Types.DATE: return getDate(c);
      case Types.TIME: return getTime(c);
      default: return v;
    }
  }

  /**
   * Listed target classes use the matching getter, so a null value asked for as Integer, Long,
   * Boolean or Double comes back as 0 or false rather than null. Other classes, such as Float,
   * take getObject's result, and that result must match the class or Class.cast throws
   * ClassCastException.
   */
  public <T> T getObject(int c, Class<T> type) throws SQLException {
    if (type == String.class) return type.cast(getString(c));
    if (type == Integer.class) return type.cast(getInt(c));
    if (type == Long.class) return type.cast(getLong(c));
    if (type == Boolean.class) return type.cast(getBoolean(c));
    if (type == Double.class) return type.cast(getDouble(c));
    if (type == BigDecimal.class) return type.cast(getBigDecimal(c));
    if (type == Timestamp.class) return type.cast(getTimestamp(c));
    return type.cast(getObject(c));
  }

  /**
   * Each label form resolves the name through findColumn, which fails on a closed set or an
   * unknown label before the int form runs.
   */
  public String getString(String l) throws SQLException { return getString(findColumn(l)); }
  public boolean getBoolean(String l) throws SQLException { return getBoolean(findColumn(l)); }
  public BigDecimal getBigDecimal(String l) throws SQLException { return getBigDecimal(findColumn(l)); }
  public long getLong(String l) throws SQLException { return getLong(findColumn(l)); }
  public int getInt(String l) throws SQLException { return getInt(findColumn(l)); }
  public short getShort(String l) throws SQLException { return getShort(findColumn(l)); }
  public byte getByte(String l) throws SQLException { return getByte(findColumn(l)); }
  public double getDouble(String l) throws SQLException { return getDouble(findColumn(l)); }
  public float getFloat(String l) throws SQLException { return getFloat(findColumn(l)); }
  public Timestamp getTimestamp(String l) throws SQLException { return getTimestamp(findColumn(l)); }
  public Date getDate(String l) throws SQLException { return getDate(findColumn(l)); }
  public Time getTime(String l) throws SQLException { return getTime(findColumn(l)); }
  public Object getObject(String l) throws SQLException { return getObject(findColumn(l)); }
  public <T> T getObject(String l, Class<T> type) throws SQLException { return getObject(findColumn(l), type); }

  /**
   * The Calendar, scale and type-map arguments in this group are not read; each call gives the
   * same result as the form without them.
   */
  public Timestamp getTimestamp(int c, Calendar cal) throws SQLException { return getTimestamp(c); }
  public Timestamp getTimestamp(String l, Calendar cal) throws SQLException { return getTimestamp(l); }
  public Date getDate(int c, Calendar cal) throws SQLException { return getDate(c); }
  public Date getDate(String l, Calendar cal) throws SQLException { return getDate(l); }
  public Time getTime(int c, Calendar cal) throws SQLException { return getTime(c); }
  public Time getTime(String l, Calendar cal) throws SQLException { return getTime(l); }
  public BigDecimal getBigDecimal(int c, int scale) throws SQLException { return getBigDecimal(c); }
  public BigDecimal getBigDecimal(String l, int scale) throws SQLException { return getBigDecimal(l); }
  public Object getObject(int c, Map<String, Class<?>> map) throws SQLException { return getObject(c); }
  public Object getObject(String l, Map<String, Class<?>> map) throws SQLException { return getObject(l); }

  /**
   * The same reference the constructor received.
   */
  public Statement getStatement() throws SQLException { return statement; }
  public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
  public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
  /**
   * Type, concurrency and holdability are fixed values that nothing here changes.
   */
  public int getHoldability() throws SQLException { return CLOSE_CURSORS_AT_COMMIT; }
  public int getFetchSize() throws SQLException { return 0; }
  /**
   * The hint is accepted and dropped; getFetchSize always reports 0.
   */
  public void setFetchSize(int rows) throws SQLException { }
  public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }
  /**
   * Only FETCH_FORWARD is accepted, since next is the only way to move.
   */
  public void setFetchDirection(int direction) throws SQLException { if (direction != FETCH_FORWARD) throw unsupported(); }
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  /**
   * Reports 0 once past the last row; otherwise it reports the QueryResult's position plus one, so
   * position 0 is row 1.
   */
  public int getRow() throws SQLException { checkOpen(); return result.isAfterLast() ? 0 : result.getPosition() + 1; }
  /**
   * Returns false for an empty result even though its cursor has not moved, which is what JDBC
   * asks of isBeforeFirst and isAfterLast when there are no rows.
   */
  public boolean isBeforeFirst() throws SQLException { checkOpen(); return result.isBeforeFirst() && result.getRows().size() > 0; }
  public boolean isAfterLast() throws SQLException { checkOpen(); return result.isAfterLast() && result.getRows().size() > 0; }
  /**
   * Unwraps only to this object itself, for example as ResultSet or TwitterAdsResultSet; any other
   * interface throws SQLFeatureNotSupportedException.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  // not supported by this forward-only, read-only result
  public Array getArray(String columnLabel) throws SQLException { throw unsupported(); }
  public Array getArray(int columnIndex) throws SQLException { throw unsupported(); }
  public Blob getBlob(String columnLabel) throws SQLException { throw unsupported(); }
  public Blob getBlob(int columnIndex) throws SQLException { throw unsupported(); }
  public Clob getClob(String columnLabel) throws SQLException { throw unsupported(); }
  public Clob getClob(int columnIndex) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getAsciiStream(int columnIndex) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getBinaryStream(int columnIndex) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw unsupported(); }
  public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw unsupported(); }
  public NClob getNClob(String columnLabel) throws SQLException { throw unsupported(); }
  public NClob getNClob(int columnIndex) throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
  public Reader getCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
  public Reader getNCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
  public Ref getRef(String columnLabel) throws SQLException { throw unsupported(); }
  public Ref getRef(int columnIndex) throws SQLException { throw unsupported(); }
  public RowId getRowId(String columnLabel) throws SQLException { throw unsupported(); }
  public RowId getRowId(int columnIndex) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported(); }
  public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported(); }
  public String getCursorName() throws SQLException { throw unsupported(); }
  public String getNString(String columnLabel) throws SQLException { throw unsupported(); }
  public String getNString(int columnIndex) throws SQLException { throw unsupported(); }
  public URL getURL(String columnLabel) throws SQLException { throw unsupported(); }
  public URL getURL(int columnIndex) throws SQLException { throw unsupported(); }
  /**
   * Every cursor move other than next throws, so rows are read once and in order.
   */
  public boolean absolute(int row) throws SQLException { throw unsupported(); }
  public boolean first() throws SQLException { throw unsupported(); }
  public boolean isFirst() throws SQLException { throw unsupported(); }
  public boolean isLast() throws SQLException { throw unsupported(); }
  public boolean last() throws SQLException { throw unsupported(); }
  public boolean previous() throws SQLException { throw unsupported(); }
  public boolean relative(int rows) throws SQLException { throw unsupported(); }
  public boolean rowDeleted() throws SQLException { throw unsupported(); }
  public boolean rowInserted() throws SQLException { throw unsupported(); }
  public boolean rowUpdated() throws SQLException { throw unsupported(); }
  public byte[] getBytes(String columnLabel) throws SQLException { throw unsupported(); }
  public byte[] getBytes(int columnIndex) throws SQLException { throw unsupported(); }
  public void afterLast() throws SQLException { throw unsupported(); }
  public void beforeFirst() throws SQLException { throw unsupported(); }
  public void cancelRowUpdates() throws SQLException { throw unsupported(); }
  public void deleteRow() throws SQLException { throw unsupported(); }
  public void insertRow() throws SQLException { throw unsupported(); }
  public void moveToCurrentRow() throws SQLException { throw unsupported(); }
  public void moveToInsertRow() throws SQLException { throw unsupported(); }
  public void refreshRow() throws SQLException { throw unsupported(); }
  public void updateArray(String columnLabel, Array x) throws SQLException { throw unsupported(); }
  public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw unsupported(); }
  public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
  public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw unsupported(); }
  public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw unsupported(); }
  public void updateByte(String columnLabel, byte x) throws SQLException { throw unsupported(); }
  public void updateByte(int columnIndex, byte x) throws SQLException { throw unsupported(); }
  public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw unsupported(); }
  public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw unsupported(); }
  public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
  public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
  public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
  public void updateDate(String columnLabel, Date x) throws SQLException { throw unsupported(); }
  public void updateDate(int columnIndex, Date x) throws SQLException { throw unsupported(); }
  public void updateDouble(String columnLabel, double x) throws SQLException { throw unsupported(); }
  public void updateDouble(int columnIndex, double x) throws SQLException { throw unsupported(); }
  public void updateFloat(String columnLabel, float x) throws SQLException { throw unsupported(); }
  public void updateFloat(int columnIndex, float x) throws SQLException { throw unsupported(); }
  public void updateInt(String columnLabel, int x) throws SQLException { throw unsupported(); }
  public void updateInt(int columnIndex, int x) throws SQLException { throw unsupported(); }
  public void updateLong(String columnLabel, long x) throws SQLException { throw unsupported(); }
  public void updateLong(int columnIndex, long x) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
  public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, NClob x) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
  public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, NClob x) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
  public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
  public void updateNString(String columnLabel, String x) throws SQLException { throw unsupported(); }
  public void updateNString(int columnIndex, String x) throws SQLException { throw unsupported(); }
  public void updateNull(String columnLabel) throws SQLException { throw unsupported(); }
  public void updateNull(int columnIndex) throws SQLException { throw unsupported(); }
  public void updateObject(String columnLabel, Object x) throws SQLException { throw unsupported(); }
  public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
  public void updateObject(int columnIndex, Object x) throws SQLException { throw unsupported(); }
  public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
  public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported(); }
  public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported(); }
  public void updateRow() throws SQLException { throw unsupported(); }
  public void updateRowId(String columnLabel, RowId x) throws SQLException { throw unsupported(); }
  public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported(); }
  public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw unsupported(); }
  public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw unsupported(); }
  public void updateShort(String columnLabel, short x) throws SQLException { throw unsupported(); }
  public void updateShort(int columnIndex, short x) throws SQLException { throw unsupported(); }
  public void updateString(String columnLabel, String x) throws SQLException { throw unsupported(); }
  public void updateString(int columnIndex, String x) throws SQLException { throw unsupported(); }
  public void updateTime(String columnLabel, Time x) throws SQLException { throw unsupported(); }
  public void updateTime(int columnIndex, Time x) throws SQLException { throw unsupported(); }
  public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw unsupported(); }
  public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw unsupported(); }
}
