/*
 * Runs SQL for JDBC callers by passing the text, the bound parameters and the row limit to the
 * StatementContext. It then exposes the outcome either as a TwitterAdsResultSet, when the
 * QueryResult has rows, or as an update count. Each execute and getMoreResults closes the previous
 * result set first, so at most one stays current. The no-argument execute forms reuse the SQL
 * given to the constructor. Bound parameters stay in the ParameterList and go with every later
 * execution until clearParameters, and every typed setter funnels into setObject(int, Object).
 */
package BrivaVex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/**
 * A statement of the driver: runs SQL through the connection's StatementContext. Prepared, its '?'
 * parameters are bound by position.
 */
public class TwitterAdsStatement implements PreparedStatement {

  /**
   * Checked by checkOpen and isClosed; once the connection is closed, this statement is unusable
   * too.
   */
  private java.sql.Connection connection;
  /**
   * Runs every query and supplies the logger used when execution fails.
   */
  private StatementContext context;
  private String sql;
  /**
   * Holds positional values and is passed to every execution, including calls that give their own
   * SQL text.
   */
  private ParameterList parameters = new ParameterList();
  /**
   * The current result set, or null before any query, after an update and after getMoreResults.
   */
  private ResultSet resultSet = null;
  /**
   * -1 means no update count is current, which is the JDBC value when a result set is current or
   * no results remain.
   */
  private int updateCount = -1;
  /**
   * Passed to executeSql on each run; 0 unless setMaxRows stored another value, which it does
   * without checks.
   */
  private int maxRows = 0;
  private int queryTimeout = 0;
  private boolean closed = false;
  private boolean closeOnCompletion = false;

  public TwitterAdsStatement(java.sql.Connection connection, StatementContext context, String sql) {
    this.connection = connection;
    this.context = context;
    this.sql = sql;
  }

  private static SQLException unsupported() {
    return new SQLFeatureNotSupportedException();
  }

  /**
   * The connection is checked first, so on a closed connection its error wins over the statement's
   * own closed message.
   */
  private void checkOpen() throws SQLException {
    if (connection.isClosed()) {
      throw ConnectionHelper.toSQLException(ErrorFactory.createException(201));
    }
    if (closed) {
      throw new SQLException("The statement is closed.");
    }
  }

  /**
   * Closes any earlier result set and clears the count before running, so a failure leaves neither
   * visible. Any exception from executeSql, checked or not, is logged with an empty message and
   * rethrown as an SQLException. A result with rows becomes the current result set and returns
   * true; otherwise the QueryResult's update count is kept and false is returned.
   */
  public boolean execute(String sql) throws SQLException {
    checkOpen();
    if (resultSet != null) {
      resultSet.close();
      resultSet = null;
    }
    updateCount = -1;
    QueryResult result;
    try {
      result = context.executeSql(sql, parameters, maxRows);
    } catch (Exception ex) {
      context.getLogger().logException("", ex);
      throw ConnectionHelper.toSQLException(ex);
    }
    if (result.hasRows()) {
      resultSet = new TwitterAdsResultSet(result, this);
      return true;
    }
    updateCount = result.getUpdateCount();
    return false;
  }

  /**
   * The SQL has already run when this check fails, so an update sent here takes effect before the
   * exception.
   */
  public ResultSet executeQuery(String sql) throws SQLException {
    if (!execute(sql)) {
      throw new SQLException("The statement did not return a result set.");
    }
    return resultSet;
  }

  /**
   * When rows come back, the exception is thrown but the new result set stays current and open
   * through getResultSet.
   */
  public int executeUpdate(String sql) throws SQLException {
    if (execute(sql)) {
      throw new SQLException("The statement returned a result set.");
    }
    return updateCount;
  }

  /**
   * These forms run the SQL given at construction with the parameters bound so far.
   */
  public boolean execute() throws SQLException { return execute(sql); }
  public ResultSet executeQuery() throws SQLException { return executeQuery(sql); }
  public int executeUpdate() throws SQLException { return executeUpdate(sql); }
  /**
   * The key arguments are not read; these behave exactly like the plain forms.
   */
  public boolean execute(String sql, int keys) throws SQLException { return execute(sql); }
  public boolean execute(String sql, int[] keys) throws SQLException { return execute(sql); }
  public boolean execute(String sql, String[] keys) throws SQLException { return execute(sql); }
  public int executeUpdate(String sql, int keys) throws SQLException { return executeUpdate(sql); }
  public int executeUpdate(String sql, int[] keys) throws SQLException { return executeUpdate(sql); }
  public int executeUpdate(String sql, String[] keys) throws SQLException { return executeUpdate(sql); }

  public ResultSet getResultSet() throws SQLException { checkOpen(); return resultSet; }
  public int getUpdateCount() throws SQLException { checkOpen(); return updateCount; }

  /**
   * Only one result is ever produced, so this closes the current set and reports the JDBC end
   * state: false here and -1 from getUpdateCount.
   */
  public boolean getMoreResults() throws SQLException {
    checkOpen();
    if (resultSet != null) {
      resultSet.close();
      resultSet = null;
    }
    updateCount = -1;
    return false;
  }

  public boolean getMoreResults(int current) throws SQLException { return getMoreResults(); }

  /**
   * Has no checkOpen, so it runs on a closed connection or a second time. The result set reference
   * is kept, but that set is marked closed.
   */
  public void close() throws SQLException {
    if (resultSet != null) {
      resultSet.close();
    }
    closed = true;
  }

  /**
   * Also true when the connection is closed, matching checkOpen.
   */
  public boolean isClosed() throws SQLException { return closed || connection.isClosed(); }
  public java.sql.Connection getConnection() throws SQLException { checkOpen(); return connection; }
  public void setMaxRows(int max) throws SQLException { maxRows = max; }
  public int getMaxRows() throws SQLException { return maxRows; }
  public void setQueryTimeout(int seconds) throws SQLException { queryTimeout = seconds; }
  public int getQueryTimeout() throws SQLException { return queryTimeout; }
  public void setFetchSize(int rows) throws SQLException { }
  public int getFetchSize() throws SQLException { return 0; }
  public void setFetchDirection(int direction) throws SQLException { if (direction != ResultSet.FETCH_FORWARD) throw unsupported(); }
  public int getFetchDirection() throws SQLException { return ResultSet.FETCH_FORWARD; }
  public void setMaxFieldSize(int max) throws SQLException { }
  public int getMaxFieldSize() throws SQLException { return 0; }
  public SQLWarning getWarnings() throws SQLException { return null; }
  public void clearWarnings() throws SQLException { }
  public void setEscapeProcessing(boolean enable) throws SQLException { }
  public int getResultSetType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }
  public int getResultSetConcurrency() throws SQLException { return ResultSet.CONCUR_READ_ONLY; }
  public int getResultSetHoldability() throws SQLException { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  public void setPoolable(boolean poolable) throws SQLException { }
  public boolean isPoolable() throws SQLException { return false; }
  public void closeOnCompletion() throws SQLException { closeOnCompletion = true; }
  public boolean isCloseOnCompletion() throws SQLException { return closeOnCompletion; }
  /**
   * Null until a query has produced a result set. After close, the kept set throws its closed
   * error, because its getMetaData checks its own state.
   */
  public ResultSetMetaData getMetaData() throws SQLException { return resultSet == null ? null : resultSet.getMetaData(); }
  public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  // ---- parameters, bound by position

  public void setObject(int index, Object value) throws SQLException {
    // Only the lower bound is checked here: index 0 or -1 fails, and any index from 1 upward goes
    // to ParameterList.bind.
    checkOpen();
    if (index < 1) {
      throw new SQLException("The parameter index " + index + " is out of range.");
    }
    parameters.bind(index, value);
  }

  /**
   * Skips checkOpen, so clearing also works on a closed statement.
   */
  public void clearParameters() throws SQLException { parameters.clear(); }
  /**
   * The SQL type, scale and Calendar arguments in these setters are not read. Primitives are
   * boxed, so setInt(1, 5) binds Integer 5, and setNull binds null whatever its type code.
   */
  public void setObject(int i, Object v, int type) throws SQLException { setObject(i, v); }
  public void setObject(int i, Object v, int type, int scale) throws SQLException { setObject(i, v); }
  public void setNull(int i, int type) throws SQLException { setObject(i, null); }
  public void setNull(int i, int type, String typeName) throws SQLException { setObject(i, null); }
  public void setString(int i, String v) throws SQLException { setObject(i, v); }
  public void setInt(int i, int v) throws SQLException { setObject(i, v); }
  public void setLong(int i, long v) throws SQLException { setObject(i, v); }
  public void setShort(int i, short v) throws SQLException { setObject(i, v); }
  public void setByte(int i, byte v) throws SQLException { setObject(i, v); }
  public void setBoolean(int i, boolean v) throws SQLException { setObject(i, v); }
  public void setDouble(int i, double v) throws SQLException { setObject(i, v); }
  public void setFloat(int i, float v) throws SQLException { setObject(i, v); }
  public void setBigDecimal(int i, BigDecimal v) throws SQLException { setObject(i, v); }
  public void setTimestamp(int i, Timestamp v) throws SQLException { setObject(i, v); }
  public void setTimestamp(int i, Timestamp v, Calendar cal) throws SQLException { setObject(i, v); }
  public void setDate(int i, Date v) throws SQLException { setObject(i, v); }
  public void setDate(int i, Date v, Calendar cal) throws SQLException { setObject(i, v); }
  public void setTime(int i, Time v) throws SQLException { setObject(i, v); }
  public void setTime(int i, Time v, Calendar cal) throws SQLException { setObject(i, v); }

  // not supported by this driver
  public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
  public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
  public int[] executeBatch() throws SQLException { throw unsupported(); }
  public void addBatch() throws SQLException { throw unsupported(); }
  public void addBatch(String sql) throws SQLException { throw unsupported(); }
  public void cancel() throws SQLException { throw unsupported(); }
  public void clearBatch() throws SQLException { throw unsupported(); }
  public void setArray(int parameterIndex, Array x) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, Blob x) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, InputStream x) throws SQLException { throw unsupported(); }
  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
  public void setBytes(int parameterIndex, byte[] x) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader x) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException { throw unsupported(); }
  public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Clob x) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Reader x) throws SQLException { throw unsupported(); }
  public void setClob(int parameterIndex, Reader x, long length) throws SQLException { throw unsupported(); }
  public void setCursorName(String name) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException { throw unsupported(); }
  public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, NClob x) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, Reader x) throws SQLException { throw unsupported(); }
  public void setNClob(int parameterIndex, Reader x, long length) throws SQLException { throw unsupported(); }
  public void setNString(int parameterIndex, String x) throws SQLException { throw unsupported(); }
  public void setRef(int parameterIndex, Ref x) throws SQLException { throw unsupported(); }
  public void setRowId(int parameterIndex, RowId x) throws SQLException { throw unsupported(); }
  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException { throw unsupported(); }
  public void setURL(int parameterIndex, URL x) throws SQLException { throw unsupported(); }
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
}
