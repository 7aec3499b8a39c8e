/*
 * Implements a JDBC connection over one set of connection settings; initialize builds the single
 * StatementContext that every statement and metadata object made here shares. Statements are
 * recorded as they are created so close can close them all, after which the closed flag makes the
 * calls that check it throw. Transactions do nothing and auto-commit always reads true. Calls the
 * driver has no support for throw SQLFeatureNotSupportedException.
 */
package cdata.jdbc.twitterads;

import BrivaVex.ConnectionHelper;
import BrivaVex.ConnectionInitializer;
import BrivaVex.ConnectionSettings;
import BrivaVex.ErrorFactory;
import BrivaVex.StatementContext;
import BrivaVex.TwitterAdsDatabaseMetaData;
import BrivaVex.TwitterAdsStatement;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * A connection to Twitter Ads: the statements and metadata of one set of connection properties.
 * Closing it closes its statements.
 */
public class TwitterAdsConnection implements Connection, ConnectionInitializer {

  private ConnectionSettings settings;
  /**
   * Created in initialize; statements and metadata made before initialize runs would receive null.
   */
  private StatementContext context;
  /**
   * Statements created by this connection; close closes each one and then empties the list.
   */
  private Vector<Statement> statements = new Vector<Statement>();
  /**
   * Passed to the metadata object; empty until setUrl is called.
   */
  private String url = "";
  private boolean closed = false;

  public TwitterAdsConnection(ConnectionSettings settings) {
    this.settings = settings;
  }

  private static SQLException unsupported() {
    return new SQLFeatureNotSupportedException();
  }

  private void checkOpen() throws SQLException {
    if (closed) {
      // After close, each method that calls checkOpen throws the SQLException converted from
      // ErrorFactory's error 201.
      throw ConnectionHelper.toSQLException(ErrorFactory.createException(201));
    }
  }

  /** Opens the connection; with ConnectOnOpen the connection to Twitter Ads is tested at once. */
  public void initialize(Driver driver, Properties properties) throws Exception {
    context = new StatementContext(settings);
    // parseBoolean reads "true" in any letter case as true; when it holds, a query on Sys_Connect
    // runs through the new context, so a failure to reach the service surfaces at open rather than
    // at the first statement.
    if (settings.get("ConnectOnOpen") != null && Boolean.parseBoolean(settings.get("ConnectOnOpen"))) {
      context.executeSql("SELECT * FROM Sys_Connect", null, 0);
    }
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public ConnectionSettings getSettings() {
    return settings;
  }

  /**
   * Each statement is recorded before it is handed out, so close can reach it.
   */
  private <T extends Statement> T track(T statement) {
    statements.add(statement);
    return statement;
  }

  public Statement createStatement() throws SQLException {
    checkOpen();
    // A null SQL makes a plain statement; prepareStatement gives its SQL to the same class.
    return track(new TwitterAdsStatement(this, context, null));
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    checkOpen();
    return track(new TwitterAdsStatement(this, context, sql));
  }

  /**
   * Result set type, concurrency, holdability and key-generation arguments are ignored; each of
   * these overloads delegates to the basic form.
   */
  public Statement createStatement(int type, int concurrency) throws SQLException { return createStatement(); }
  public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { return createStatement(); }
  public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { return prepareStatement(sql); }
  public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { return prepareStatement(sql); }
  public PreparedStatement prepareStatement(String sql, int keys) throws SQLException { return prepareStatement(sql); }
  public PreparedStatement prepareStatement(String sql, int[] keys) throws SQLException { return prepareStatement(sql); }
  public PreparedStatement prepareStatement(String sql, String[] keys) throws SQLException { return prepareStatement(sql); }

  public DatabaseMetaData getMetaData() throws SQLException {
    checkOpen();
    // A new metadata object on each call, sharing this connection's context and URL.
    return new TwitterAdsDatabaseMetaData(this, context, url);
  }

  /**
   * If a statement's close throws, the statements after it are not closed and the connection stays
   * open; a second close on a closed connection finds an empty list and just sets the flag again.
   */
  public void close() throws SQLException {
    for (Statement s : statements) {
      s.close();
    }
    statements.clear();
    closed = true;
  }

  public boolean isClosed() throws SQLException { return closed; }
  /**
   * The timeout is ignored and no call goes to the service; the result only tells whether close
   * has run.
   */
  public boolean isValid(int timeout) throws SQLException { return !closed; }
  /**
   * Closes at once on the calling thread; the executor is not used.
   */
  public void abort(Executor executor) throws SQLException { close(); }
  /**
   * Auto-commit always reads true; setAutoCommit, commit and rollback do nothing beyond checking
   * that the connection is open.
   */
  public boolean getAutoCommit() throws SQLException { checkOpen(); return true; }
  public void setAutoCommit(boolean autoCommit) throws SQLException { checkOpen(); }
  public void commit() throws SQLException { checkOpen(); }
  public void rollback() throws SQLException { checkOpen(); }
  public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
  public boolean isReadOnly() throws SQLException { checkOpen(); return false; }
  public void setReadOnly(boolean readOnly) throws SQLException { checkOpen(); }
  /**
   * Catalog and schema names are fixed; their setters accept any value and change nothing.
   */
  public String getCatalog() throws SQLException { checkOpen(); return "CData"; }
  public void setCatalog(String catalog) throws SQLException { checkOpen(); }
  public String getSchema() throws SQLException { checkOpen(); return "TwitterAds"; }
  public void setSchema(String schema) throws SQLException { checkOpen(); }
  public SQLWarning getWarnings() throws SQLException { checkOpen(); return null; }
  public void clearWarnings() throws SQLException { checkOpen(); }
  /**
   * TRANSACTION_NONE reports that the connection has no transactions; setting a level changes
   * nothing.
   */
  public int getTransactionIsolation() throws SQLException { checkOpen(); return TRANSACTION_NONE; }
  public void setTransactionIsolation(int level) throws SQLException { checkOpen(); }
  public int getHoldability() throws SQLException { return java.sql.ResultSet.CLOSE_CURSORS_AT_COMMIT; }
  public String nativeSQL(String sql) throws SQLException { checkOpen(); return sql; }
  /**
   * A new empty map on each call, while setTypeMap is unsupported.
   */
  public Map<String, Class<?>> getTypeMap() throws SQLException { return new java.util.HashMap<String, Class<?>>(); }
  public Properties getClientInfo() throws SQLException { return new Properties(); }
  /**
   * Client info is accepted and discarded, so reads give null or an empty set.
   */
  public String getClientInfo(String name) throws SQLException { return null; }
  public void setClientInfo(String name, String value) throws SQLClientInfoException { }
  public void setClientInfo(Properties properties) throws SQLClientInfoException { }
  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { }
  public int getNetworkTimeout() throws SQLException { return 0; }
  /**
   * unwrap succeeds only for a type this object is an instance of, returning itself.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException { if (iface.isInstance(this)) return iface.cast(this); throw unsupported(); }
  public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }

  // not supported by this driver
  public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
  public Blob createBlob() throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String sql) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw unsupported(); }
  public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
  public Clob createClob() throws SQLException { throw unsupported(); }
  public NClob createNClob() throws SQLException { throw unsupported(); }
  public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
  public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
  public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
  public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
  public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
  public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
}
