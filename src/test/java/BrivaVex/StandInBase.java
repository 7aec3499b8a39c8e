package BrivaVex;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.*;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import standin.TwitterAdsApiStandIn;

/** Starts a Twitter Ads API stand-in for a test class and runs SQL through JDBC against it. */
abstract class StandInBase {
  static final String AUTH = "OAuthClientId=ck;OAuthClientSecret=cs;OAuthAccessToken=tk;OAuthAccessTokenSecret=ts";
  static final String MAIN = TwitterAdsApiStandIn.ACCOUNT;
  static TwitterAdsApiStandIn api;

  @BeforeAll
  static void startApi() throws Exception {
    api = TwitterAdsApiStandIn.start(0, "ck", "cs", "tk", "ts");
  }

  @AfterAll
  static void stopApi() throws Exception {
    api.stop();
  }

  static Connection connect(String props) throws SQLException {
    return DriverManager.getConnection("jdbc:twitterads:" + props + ";ProxyServer=127.0.0.1;ProxyPort=" + api.port() + ";SSLServerCert=*");
  }

  /** The rows of a statement (its update count as one row when it gives no rows). */
  static List<List<Object>> rows(Connection c, String sql) throws SQLException {
    List<List<Object>> out = new ArrayList<>();
    try (Statement s = c.createStatement()) {
      // execute returns false for a write, so a write shows as one row holding its count, e.g.
      // [[1]].
      if (!s.execute(sql)) {
        out.add(List.of(s.getUpdateCount()));
        return out;
      }
      ResultSet rs = s.getResultSet();
      while (rs.next()) {
        List<Object> row = new ArrayList<>();
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
          row.add(rs.getObject(i));
        }
        out.add(row);
      }
    }
    return out;
  }

  /** The rows of a statement on a new connection with the given properties. */
  static List<List<Object>> query(String props, String sql) throws SQLException {
    try (Connection c = connect(props)) {
      return rows(c, sql);
    }
  }

  static List<List<Object>> query(String sql) throws SQLException {
    return query(AUTH, sql);
  }

  static String fails(String props, String sql) {
    // Returns the message of the SQLException the statement must raise.
    return assertThrows(SQLException.class, () -> query(props, sql)).getMessage();
  }

  /** The requests the stand-in got since the n-th. */
  static List<String> since(int n) {
    // The request log is shared by the whole class, so tests read its size first and compare only
    // what follows.
    List<String> r = api.requests();
    return r.subList(n, r.size());
  }
}
