/*
 * Runs read queries through JDBC against the local Twitter Ads test API started by the base class
 * and checks both the rows returned and the HTTP requests the driver sent. Most tests note the
 * request count before a query and read since(n) afterwards, so they see only the requests that
 * query caused. They cover authentication errors, column types, which filters are sent to the API
 * and which are applied in the driver, cursor paging, report views with default parameters, API
 * error messages and rate-limit retries. Tests that change the server's page size or rate limit
 * restore the defaults in finally blocks, because the server is shared by the whole class.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.*;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

/** The Twitter Ads reads through JDBC against the API stand-in. */
class TwitterAdsReadsTest extends StandInBase {
  /**
   * Two campaign ids over a two-day window, reused by the stats test and the error test.
   */
  static final String STATS = "FROM AdStats WHERE Entity = 'CAMPAIGN' AND EntityId IN ('8wku2', '8wku3') AND StartTime = '2024-02-01' AND EndTime = '2024-02-03'";

  @Test
  void sysConnectChecksTheCredentials() throws Exception {
    // With all four OAuth values the query simply succeeds; any failure would throw.
    query("SELECT * FROM Sys_Connect");
    assertEquals("Authentication is required in all requests to Twitter. Please set the OAuth connection properties.",
        fails("OAuthClientId=ck;OAuthClientSecret=cs", "SELECT * FROM Sys_Connect"));
    // Changing only the client secret gives the API's own authentication error.
    assertEquals("Could not authenticate you.", fails(AUTH.replace("=cs", "=wrong"), "SELECT * FROM Sys_Connect"));
  }

  @Test
  void adAccountsAreTypedAndIncludeDeletedAddsTheDeletedOnes() throws Exception {
    try (Connection c = connect(AUTH); ResultSet rs = c.createStatement().executeQuery("SELECT Id, CreatedAt, Deleted FROM AdAccounts")) {
      assertEquals(Types.TIMESTAMP, rs.getMetaData().getColumnType(2));
      assertEquals(Types.BOOLEAN, rs.getMetaData().getColumnType(3));
      assertTrue(rs.next());
      assertEquals(List.of(MAIN, Timestamp.from(java.time.Instant.parse("2024-01-08T17:00:00Z")), false), List.of(rs.getString(1), rs.getTimestamp(2), rs.getBoolean(3)));
    }
    // Without IncludeDeleted only two accounts are returned; with it a third row appears at index
    // 2 with Deleted true.
    assertEquals(2, query("SELECT * FROM AdAccounts").size());
    List<List<Object>> all = query("SELECT Id, Deleted FROM AdAccounts WHERE IncludeDeleted = true");
    assertEquals(List.of("18ce53up4ko", true), all.get(2));
  }

  @Test
  void campaignsOfAnAccountOrOfTheFirstAccountFound() throws Exception {
    int n = api.requests().size();
    assertEquals(List.of(List.of("8wku2", "Spring Sale", "ACTIVE"), List.of("8wku3", "Brand Awareness", "PAUSED"), List.of("8wku4", "App Installs", "ACTIVE"),
        List.of("8wku5", "Retargeting", "DRAFT")), query("SELECT Id, Name, EntityStatus FROM AdCampaigns"));
    // With no AccountId the driver first lists accounts, then asks for the campaigns of the
    // account found there.
    assertEquals(List.of("GET https://ads-api.x.com/11/accounts", "GET https://ads-api.x.com/11/accounts/" + MAIN + "/campaigns?with_deleted=false"), since(n));
  }

  @Test
  void idFiltersGoToTheApiOthersAndOrAreAppliedOnTheClient() throws Exception {
    try (Connection c = connect(AUTH)) {
      rows(c, "SELECT * FROM Sys_Connect");
      int n = api.requests().size();
      // Id IN is sent as one campaign_ids parameter; Name and EntityStatus are not, so those
      // queries fetch every campaign and filter rows in the driver.
      assertEquals(List.of(List.of("8wku2"), List.of("8wku3")), rows(c, "SELECT Id FROM AdCampaigns WHERE Id IN ('8wku2','8wku3')"));
      assertEquals(List.of(List.of("8wku3")), rows(c, "SELECT Id FROM AdCampaigns WHERE Name = 'Brand Awareness'"));
      assertEquals(List.of(List.of("8wku3"), List.of("8wku5")), rows(c, "SELECT Id FROM AdCampaigns WHERE Name = 'Brand Awareness' OR EntityStatus = 'DRAFT'"));
      // Requesting from n + 1 skips the first request after n, so only the three campaign requests
      // are compared.
      assertEquals(List.of("GET https://ads-api.x.com/11/accounts/" + MAIN + "/campaigns?campaign_ids=8wku2%2C8wku3",
          "GET https://ads-api.x.com/11/accounts/" + MAIN + "/campaigns?with_deleted=false",
          "GET https://ads-api.x.com/11/accounts/" + MAIN + "/campaigns?with_deleted=false"), since(n + 1));
      // A bracketed OR inside an AND is also evaluated in the driver: of the two named campaigns
      // only one is ACTIVE.
      assertEquals(List.of(List.of("8wku2")), rows(c, "SELECT Id FROM AdCampaigns WHERE (Name = 'Spring Sale' OR Name = 'Retargeting') AND EntityStatus = 'ACTIVE'"));
    }
    // Two equality tests on Id joined by AND are refused rather than sent.
    assertTrue(fails(AUTH, "SELECT Id FROM AdCampaigns WHERE Id = 'a' AND Id = 'b'").startsWith("Invalid use of AND operator."));
  }

  @Test
  void pagesFollowTheNextCursorInOrder() throws Exception {
    // With 60 rows a page, 205 campaigns need 4 requests (60 + 60 + 60 + 25); the finally block
    // restores 200 for the other tests.
    api.setPageSize(60);
    try {
      int n = api.requests().size();
      List<List<Object>> rows = query("SELECT Name FROM AdCampaigns WHERE AccountId = '18ce55kwvp3'");
      assertEquals(205, rows.size());
      for (int i = 0; i < 205; i++) {
        // Names are numbered from 001, so checking each index proves the pages were joined in
        // cursor order.
        assertEquals(String.format("Paging Campaign %03d", i + 1), rows.get(i).get(0));
      }
      List<String> requests = since(n);
      assertEquals(4, requests.size());
      // Only the first request lacks a cursor; later ones carry the cursor from the previous page.
      assertTrue(requests.get(0).endsWith("campaigns?with_deleted=false") && requests.get(3).contains("&cursor="), requests.toString());
    } finally {
      api.setPageSize(200);
    }
  }

  @Test
  void entityViewsGiveTheirRowsAndColumns() throws Exception {
    assertEquals(List.of("8v7jo", MAIN, "8wku2", "Spring Sale - Timeline"), query("SELECT Id, AccountId, CampaignId, Name FROM AdLineItems").get(0));
    assertEquals(List.of(List.of("lygyi", "CREDIT_CARD"), List.of("lygyj", "INSERTION_ORDER")), query("SELECT Id, Type FROM AdFundingInstruments"));
    assertEquals(5, query("SELECT Id, TweetId FROM AdPromotedTweets").size());
    assertEquals(List.of("Spring sale starts today! #SpringSale", "standin_advertiser"), query("SELECT Text, From_User_Screen_Name FROM AdTweets").get(0));
    List<List<Object>> cards = query("SELECT id, ComponentType, MediaKeys, DestinationURL FROM AdCards");
    assertEquals(6, cards.size()); // a row for each component
    // Row 1 is the second component of the first card; the same card id repeats across its
    // component rows.
    assertEquals(List.of("1507022512567476224", "DETAILS", "https://example.com/spring"), List.of(cards.get(1).get(0), cards.get(1).get(1), cards.get(1).get(3)));
    String keys = (String) cards.get(2).get(2);
    assertTrue(keys.contains("3_1507022461237579778") && keys.contains("13_1507022461237579780"), keys);
    assertEquals(List.of(List.of("8wku2", "<placements>ALL_ON_TWITTER</placements><placements>PUBLISHER_NETWORK</placements>")),
        query("SELECT EntityID, Placements FROM AdActiveEntities WHERE Entity = 'CAMPAIGN' AND StartTime = '2024-02-01' AND EndTime = '2024-02-05'"));
  }

  @Test
  void adStatsGivesMetricsPerEntityAndIntervalWithDefaults() throws Exception {
    int n = api.requests().size();
    List<List<Object>> rows = query("SELECT EntityId, IntervalStartTime, Granularity, Placement, Impressions " + STATS);
    // Two entities over a two-day window at the default DAY granularity give 2 × 2 = 4 rows,
    // ordered by entity and then by interval.
    assertEquals(4, rows.size());
    assertEquals(List.of("8wku2", Timestamp.valueOf("2024-02-02 00:00:00"), "DAY", "ALL_ON_TWITTER"), rows.get(1).subList(0, 4));
    assertTrue((Integer) rows.get(0).get(4) > 0);
    assertNull(rows.get(2).get(4)); // 8wku3 has no line item running then
    String request = since(n).get(1);
    // The second request is the stats call; it must carry the default granularity and placement
    // and both entity ids in one parameter.
    assertTrue(request.contains("granularity=DAY") && request.contains("placement=ALL_ON_TWITTER") && request.contains("entity_ids=8wku2%2C8wku3"), request);
  }

  @Test
  void audienceReachDefaultsToTheLastSevenDaysAndRefusesMore() throws Exception {
    try (Connection c = connect(AUTH)) {
      int n = api.requests().size();
      List<List<Object>> reach = rows(c, "SELECT CampaignIds, TotalAudienceReach, AverageFrequency FROM AdCampaignAudienceReach WHERE CampaignIds IN ('8wku2','8wku3')");
      assertEquals(List.of("8wku2", "8wku3"), List.of(reach.get(0).get(0), reach.get(1).get(0)));
      assertTrue(Long.parseLong((String) reach.get(0).get(1)) > 0 && Double.parseDouble((String) reach.get(0).get(2)) > 1, reach.toString());
      // The encoded colons are turned back before matching so the times can be parsed.
      Matcher m = Pattern.compile("start_time=([^&]+)&end_time=([^&]+)").matcher(since(n).get(1).replace("%3A", ":"));
      assertTrue(m.find());
      DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
      // With no StartTime or EndTime the driver sends a window of exactly seven days.
      assertEquals(Duration.ofDays(7), Duration.between(OffsetDateTime.parse(m.group(1), f), OffsetDateTime.parse(m.group(2), f)));
      assertEquals("lygyi", rows(c, "SELECT FundingInstrumentIds FROM AdFundingInstrumentsAudienceReach WHERE FundingInstrumentIds IN ('lygyi')").get(0).get(0));
    }
    // A window of eight days is refused before any result is returned.
    assertEquals("Time window must not exceed 7 days. Please correct the values of StartTime and EndTime fields.",
        fails(AUTH, "SELECT * FROM AdCampaignAudienceReach WHERE CampaignIds IN ('8wku2') AND StartTime = '2024-02-01' AND EndTime = '2024-02-09'"));
  }

  @Test
  void errorResponsesRaiseTheApiMessage() {
    assertEquals("Account nope was not found", fails(AUTH, "SELECT * FROM AdCampaigns WHERE AccountId = 'nope'"));
    // The API's message for an unknown entity value is passed through as the SQLException message.
    assertEquals("Invalid value for \"entity\"", fails(AUTH, "SELECT * " + STATS.replace("'CAMPAIGN'", "'BOGUS'")));
    ResultRow settings = new ResultRow();
    SettingsUtil.configureErrorHandling(settings, new String[] { "/json/error/message" }, new String[] { "/json/error/code" },
        new String[] { "/json/errors/[1]/code" }, new String[0], "EQUALS");
    // Both code path arrays end up under the one errorcodepaths key, in the order given.
    assertEquals(List.of("/json/error/code", "/json/errors/[1]/code"), settings.getValues("errorcodepaths", true));
  }

  @Test
  void rateLimitIsRetriedWithinMaxRateLimitDelayOnly() throws Exception {
    // The first block allows a delay long enough for the server's short window, so the refused
    // request is sent again and succeeds.
    try (Connection c = connect(AUTH + ";MaxRateLimitDelay=5")) {
      api.setRateLimit(1, 2000);
      rows(c, "SELECT * FROM Sys_Connect");
      int n = api.requests().size();
      rows(c, "SELECT * FROM Sys_Connect"); // refused with code 88, then sent again after the window
      assertTrue(since(n).size() >= 2);
    } finally {
      api.setRateLimit(0, 0);
    }
    try (Connection c = connect(AUTH + ";MaxRateLimitDelay=1")) {
      // Here the server's window is far longer than the one allowed second, so after one more try
      // the driver gives up with the rate-limit message.
      api.setRateLimit(1, 60000);
      rows(c, "SELECT * FROM Sys_Connect");
      int n = api.requests().size();
      assertEquals("Rate limit exceeded", assertThrows(SQLException.class, () -> rows(c, "SELECT * FROM Sys_Connect")).getMessage());
      assertEquals(2, since(n).size()); // one more try within the second allowed
    } finally {
      api.setRateLimit(0, 0);
    }
  }
}
