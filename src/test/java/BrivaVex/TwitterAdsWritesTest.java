/*
 * Runs write statements and stored procedures through JDBC against the local Twitter Ads test API
 * and checks both the JDBC results and the state the server keeps. Write statements report their
 * update count as a single-value row, which the tests compare as List.of(List.of(n)). Audience
 * inserts and segment definitions go through #TEMP tables that a later bulk statement reads. Some
 * checks go past JDBC: the permission script is run directly through the connection's
 * StatementContext, the server's stored objects are read back through api.get, and segment errors
 * are raised through TwitterAdsUtil directly.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.twitterads.TwitterAdsConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Writes, audience users, OAuth and licence procedures through JDBC against the API stand-in. */
class TwitterAdsWritesTest extends StandInBase {
  @TempDir
  Path dir;

  static String sha256(String s) throws Exception {
    // Lower-case hex of the SHA-256 of the UTF-8 bytes, the form the server is expected to store
    // for user emails.
    return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8")));
  }

  @Test
  void permissionsAreCreatedListedAndDeleted() throws Exception {
    try (Connection c = connect(AUTH)) {
      assertEquals(List.of(List.of(1)), rows(c, "INSERT INTO AdAudiencePermissions (AudienceId, AccountId, GrantedAccountId, PermissionLevel) "
          + "VALUES ('1nmti', '" + MAIN + "', '18ce55kwvp3', 'READ_ONLY')"));
      List<List<Object>> listed = rows(c, "SELECT Id, GrantedAccountId, PermissionLevel FROM AdAudiencePermissions WHERE AudienceId = '1nmti'");
      // One permission already exists on this audience, so the new one makes two and is at index
      // 1.
      assertEquals(2, listed.size());
      assertEquals(List.of("18ce55kwvp3", "READ_ONLY"), listed.get(1).subList(1, 3));
      assertEquals(List.of(List.of(1)), rows(c, "DELETE FROM AdAudiencePermissions WHERE AudienceId = '1nmti' AND Id = '" + listed.get(1).get(0) + "'"));
      // After deleting the new permission by Id only the earlier one is left.
      assertEquals(List.of("1nmtm"), rows(c, "SELECT Id FROM AdAudiencePermissions WHERE AudienceId = '1nmti'").stream().map(r -> r.get(0)).toList());
      StatementContext context = c.unwrap(TwitterAdsConnection.class).getSettings().getContext();
      SqlParser insert = SqlParser.parse("INSERT INTO AdAudiencePermissions (AudienceId, AccountId, GrantedAccountId, PermissionLevel) "
          + "VALUES ('1nmti', '" + MAIN + "', '18ce55kwvp3', 'READ_ONLY')");
      // The INSERT's values are turned into script inputs and the POST method of the table's
      // script is run without going through a Statement.
      List<ResultRow> pushed = context.runScript(context.findTable("AdAudiencePermissions"), "POST", ClientQueryProcessor.inputsOf(insert.getStatement()), insert);
      assertEquals(List.of("1"), pushed.stream().map(r -> r.get("@affectedrows")).toList()); // one row for the one permission made
    }
  }

  @Test
  void audiencesAreWrittenThroughTempTablesAndTheBatchEndpoint() throws Exception {
    try (Connection c = connect(AUTH)) {
      // A Name alone lacks required columns; Segments must name a temp table and can only be used
      // by a bulk insert.
      assertEquals("Error due to missing required columns needed to process the insert. Please refer to the documentation for the available methods.",
          assertThrows(java.sql.SQLException.class, () -> rows(c, "INSERT INTO AdAudiences (Name) VALUES ('x')")).getMessage());
      assertEquals("The Segments column must be provided as part of a bulk insert statement using a temp table.",
          assertThrows(java.sql.SQLException.class, () -> rows(c, "INSERT INTO AdAudiences (Name, Segments) VALUES ('x', 'S#TEMP')")).getMessage());
      for (int i = 1; i <= 12; i++) {
        rows(c, "INSERT INTO AdAudiences#TEMP (Name) VALUES ('Batch " + i + "')");
      }
      int n = api.requests().size();
      // The twelve temp rows are inserted in one statement and reported as one count of 12.
      assertEquals(List.of(List.of(12)), rows(c, "INSERT INTO AdAudiences SELECT Name FROM AdAudiences#TEMP"));
      // The driver sends the twelve audiences to the batch endpoint in two POST requests.
      assertEquals(2, since(n).stream().filter(r -> r.startsWith("POST https://ads-api.x.com/11/batch/accounts/" + MAIN + "/custom_audiences")).count());
      List<List<Object>> created = rows(c, "SELECT Id, Name FROM AdAudiences WHERE Name LIKE 'Batch%'");
      assertEquals(12, created.size());
      String id = (String) created.get(0).get(0);
      assertEquals(List.of(List.of(1)), rows(c, "UPDATE AdAudiences SET Name = 'Renamed' WHERE Id = '" + id + "'"));
      rows(c, "INSERT INTO Upd#TEMP (Id, Name) VALUES ('" + created.get(1).get(0) + "', 'Also renamed')");
      // The UPDATE-SELECT form takes Id and Name from each temp row and renames the matching
      // audience.
      assertEquals(List.of(List.of(1)), rows(c, "UPDATE AdAudiences (Id, Name) = SELECT Id, Name FROM Upd#TEMP"));
      assertEquals(List.of(List.of(1)), rows(c, "DELETE FROM AdAudiences WHERE Id = '" + created.get(2).get(0) + "'"));
      List<List<Object>> after = rows(c, "SELECT Id, Name FROM AdAudiences WHERE Name LIKE 'Batch%' OR Name LIKE '%enamed'");
      // Of the twelve created, two were renamed (still matched by '%enamed') and one deleted,
      // leaving 11.
      assertEquals(11, after.size());
      assertTrue(after.contains(List.of(id, "Renamed")) && after.contains(List.of(created.get(1).get(0), "Also renamed")), after.toString());
    }
  }

  @Test
  void segmentsConditionsBecomeTheBatchSegmentsJson() throws Exception {
    try (Connection c = connect(AUTH)) {
      rows(c, "INSERT INTO Seg1#TEMP (CustomAudienceId, Frequency, FrequencyComparator) VALUES ('1nmth', '2', 'GTE')");
      rows(c, "INSERT INTO Seg2#TEMP (CustomAudienceId, Negate, LookbackWindow) VALUES ('1nmti', 'true', '30')");
      // ChildSegments names other temp tables joined by OR, nesting Seg1 and Seg2 under one
      // segment.
      rows(c, "INSERT INTO Either#TEMP (ChildSegments) VALUES ('Seg1#TEMP OR Seg2#TEMP')");
      rows(c, "INSERT INTO AdAudiences#TEMP (Name, Segments) VALUES ('Flexible', 'Either#TEMP AND Seg2#TEMP')");
      rows(c, "INSERT INTO AdAudiences SELECT Name, Segments FROM AdAudiences#TEMP");
      List<Object> row = rows(c, "SELECT Id, AudienceType FROM AdAudiences WHERE Name = 'Flexible'").get(0);
      assertEquals("FLEXIBLE", row.get(1));
      // The stored audience keeps the segments JSON it was built with, read back from the server's
      // state.
      Map<?, ?> segments = (Map<?, ?>) api.get(MAIN, "custom_audiences", (String) row.get(0)).get("_segments");
      List<?> children = (List<?>) segments.get("child_segments");
      assertEquals("AND", segments.get("boolean_operator"));
      Map<?, ?> either = (Map<?, ?>) children.get(0), seg2 = (Map<?, ?>) children.get(1);
      assertEquals("OR", either.get("boolean_operator"));
      Map<?, ?> seg1 = (Map<?, ?>) ((List<?>) either.get("child_segments")).get(0);
      // Seg1 gave no LookbackWindow, so the default 7 is sent for it.
      assertEquals(List.of("1nmth", "2", "GTE", "7"), List.of(seg1.get("custom_audience_id"), seg1.get("frequency"), seg1.get("frequency_comparator"), seg1.get("lookback_window")));
      assertEquals(List.of("1nmti", "true", "30"), List.of(seg2.get("custom_audience_id"), seg2.get("negate"), seg2.get("lookback_window")));
    }
    ApiConnection noRows = new ApiConnection();
    noRows.setLastResult(List.of());
    // An empty result list for the named segment table raises an error naming that table.
    assertEquals("The segment 'LastResultInfo#TEMP' has no rows.", assertThrows(DriverException.class,
        () -> TwitterAdsUtil.addSegmentFilter(noRows, new Identifier("LastResultInfo#TEMP"), new JsonBuilder(), "/json[0]/params/segments")).getMessage());
  }

  @Test
  @SuppressWarnings("unchecked")
  void audienceUsersAreHashedBatchedAndReportFailures() throws Exception {
    api.put(MAIN, "custom_audiences", "id", "users1", "name", "Users");
    String exec = "EXEC ManageAudienceUsers AudienceId = 'users1', OperationType = 'Update', ";
    // The first four columns are account, audience, success and the number of users sent.
    assertEquals(List.of(List.of(MAIN, "users1", "true", "1")), query(exec + "UserEmail = 'a@b.test'").stream().map(r -> r.subList(0, 4)).toList());
    Set<Set<String>> users = (Set<Set<String>>) api.get(MAIN, "custom_audiences", "users1").get("_users");
    // The server holds only the hashed email, never the plain address.
    assertEquals(Set.of(Set.of("email:" + sha256("a@b.test"))), users);
    StringBuilder csv = new StringBuilder("userEmail,userHandle\n");
    for (int i = 0; i < 2501; i++) {
      csv.append("u").append(i).append("@b.test,h").append(i).append('\n');
    }
    Path file = Files.writeString(dir.resolve("users.csv"), csv);
    int n = api.requests().size();
    List<List<Object>> batches = query(exec + "CSVFilePath = '" + file + "'");
    // The 2501 CSV rows are sent in two batches of 2500 and 1.
    assertEquals(List.of(List.of("true", "2500"), List.of("true", "1")), batches.stream().map(r -> r.subList(2, 4)).toList());
    assertEquals(2, since(n).stream().filter(r -> r.endsWith("/custom_audiences/users1/users")).count());
    // The audience size counts the one earlier user plus the 2501 from the file, giving 2502.
    assertEquals(2502, api.get(MAIN, "custom_audiences", "users1").get("audience_size"));
    List<Object> failed = query(exec.replace("users1", "nosuch") + "UserEmail = 'a@b.test'").get(0);
    // For an unknown audience the row reports failure, zero users and the API's message instead of
    // throwing.
    assertEquals(List.of("false", "0", "The requested resource was not found"), failed.subList(2, 5));
  }

  @Test
  void oauthProceduresGiveTokensThatWork() throws Exception {
    String client = "OAuthClientId=ck;OAuthClientSecret=cs";
    List<Object> url = query(client, "EXEC GetOAuthAuthorizationURL").get(0);
    // The second column is the request token, which must also appear in the authorize URL.
    assertEquals("https://api.twitter.com/oauth/authorize?oauth_token=" + url.get(1), url.get(0));
    String verifier = api.authorize((String) url.get(1));
    List<Object> tokens = query(client, "EXEC GetOAuthAccessToken AuthToken = '" + url.get(1) + "', AuthKey = '" + url.get(2) + "', Verifier = '" + verifier + "'").get(0);
    assertTrue(((String) tokens.get(0)).startsWith("1480000000000000000-"), tokens.toString());
    // The access token and secret from the procedure are used as connection properties and must
    // read all four campaigns.
    assertEquals(4, query(client + ";OAuthAccessToken=" + tokens.get(0) + ";OAuthAccessTokenSecret=" + tokens.get(1), "SELECT Id FROM AdCampaigns").size());
    int n = api.requests().size();
    assertEquals(4, query(client + ";UseAppOnlyAuthentication=true", "SELECT Id FROM AdCampaigns").size());
    // App-only authentication first fetches a bearer token before reading campaigns.
    assertEquals("POST https://api.twitter.com/oauth2/token", since(n).get(0));
    assertEquals("Invalid AuthMode. Set AuthMode to 'Web' or 'App'.", fails(client, "EXEC GetOAuthAccessToken AuthMode = 'Desktop'"));
    assertEquals("The OAuthClientId and OAuthClientSecret connection properties must be specified.", fails("OAuthClientSecret=cs", "EXEC GetOAuthAuthorizationURL"));
  }

  @Test
  void licenceProceduresAreRefused() throws Exception {
    try (Connection c = connect(AUTH)) {
      assertEquals("The licence server refuses this request: no licence is issued.",
          assertThrows(java.sql.SQLException.class, () -> rows(c, "EXEC SYS_ActivateLicense")).getMessage());
      // The refused licence call does not close or spoil the connection; a later query on it still
      // works.
      assertEquals(4, rows(c, "SELECT Id FROM AdCampaigns").size());
    }
  }
}
