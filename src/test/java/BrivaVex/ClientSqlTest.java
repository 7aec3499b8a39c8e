/*
 * Runs SQL features the driver evaluates itself after fetching rows: aggregates, ATAN, EXPLAIN,
 * UNION and query pass-through. query, fails, connect, api, AUTH and MAIN come from the inherited
 * base class. Most queries go to the API tables, while local adds a Location folder holding Nums
 * so results can be checked against known values. Nums has the V values 1, 2, 2 and x, which give
 * a duplicate and a non-number.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Functions, aggregates, EXPLAIN, UNION and pass-through on the client, through JDBC against the API stand-in. */
class ClientSqlTest extends StandInBase {
  /**
   * The folder is static because writeTable runs once for the class, so Nums.rsd and the log are
   * shared by every test.
   */
  @TempDir
  static Path dir;
  static String local;

  /** Nums: a Location-folder table of the rows (a, 1), (b, 2), (c, 2), (d, x). */
  @BeforeAll
  static void writeTable() throws Exception {
    StringBuilder rows = new StringBuilder();
    // Each string holds the Name character followed by the V character, so V is stored as a
    // one-character string.
    for (String r : new String[] { "a1", "b2", "c2", "dx" }) {
      rows.append(String.format("<rsb:set attr=\"o.Name\" value=\"%s\"/><rsb:set attr=\"o.V\" value=\"%s\"/><rsb:push item=\"o\"/>", r.charAt(0), r.charAt(1)));
    }
    Files.writeString(dir.resolve("Nums.rsd"), "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info title=\"Nums\">"
        + "<attr name=\"Name\" xs:type=\"string\" key=\"true\"/><attr name=\"V\" xs:type=\"string\"/></rsb:info><rsb:script method=\"GET\">" + rows + "</rsb:script></rsb:script>");
    // local extends AUTH with the Location folder and a Logfile that the EXPLAIN test reads.
    local = AUTH + ";Location=" + dir + ";Logfile=" + dir.resolve("log.txt");
  }

  static BigDecimal dec(Object o) {
    return new BigDecimal(o.toString());
  }

  @Test
  void aggregatesOverTheRowsTheApiGave() throws Exception {
    // The two-day range returns two rows, so both median and average must equal (a + b) / 2.
    String where = " FROM AdStats WHERE Entity = 'CAMPAIGN' AND EntityId = '8wku2' AND StartTime = '2024-02-01' AND EndTime = '2024-02-03'";
    List<List<Object>> days = query("SELECT Impressions" + where);
    // Impressions come back as Integer. The two days are read first, so the expected aggregates
    // come from the same rows.
    long a = ((Integer) days.get(0).get(0)), b = ((Integer) days.get(1).get(0));
    List<Object> r = query("SELECT MEDIAN(Impressions), AVG(Impressions), MIN(Impressions)" + where).get(0);
    assertEquals(0, dec(r.get(0)).compareTo(BigDecimal.valueOf(a + b).divide(BigDecimal.valueOf(2))));
    assertEquals(0, dec(r.get(1)).compareTo(BigDecimal.valueOf(a + b).divide(BigDecimal.valueOf(2))));
    assertEquals(0, dec(r.get(2)).compareTo(BigDecimal.valueOf(Math.min(a, b))));
    // a value that is not a number counts as zero; an average without end is not refused
    assertEquals(List.of("1.5", "0"), query(local, "SELECT MEDIAN(V), MIN(V) FROM Nums").get(0).stream().map(v -> dec(v).toPlainString()).toList());
    // Without d the average is 5 / 3, a repeating decimal. It is returned rather than refused, and
    // only its leading digits are compared.
    assertTrue(query(local, "SELECT AVG(V) FROM Nums WHERE Name <> 'd'").get(0).get(0).toString().startsWith("1.666666666666666"));
    // a NULL is no value: the aggregates skip it (no values give NULL), and NOT IN keeps no row with it
    assertEquals(List.of("12500", "12500", "12500"), query("SELECT MIN(AudienceSize), AVG(AudienceSize), MEDIAN(AudienceSize) FROM AdAudiences")
        .get(0).stream().map(v -> dec(v).toPlainString()).toList());
    // Empty argument arrays give null rather than an error.
    assertNull(new MedianFunction().evaluate(new String[0], new String[0]));
    assertNull(new AverageAggregate().evaluate(new String[0], new String[0]));
    assertEquals(List.of(List.of("1nmti")), query("SELECT Id FROM AdAudiences WHERE AudienceSize NOT IN (1)"));
  }

  @Test
  void atanPerRowAndItsArgumentErrors() throws Exception {
    // ATAN parses each row's string V as a number, giving doubles equal to Math.atan.
    assertEquals(List.of(List.of("a", Math.atan(1)), List.of("b", Math.atan(2))), query(local, "SELECT Name, ATAN(V) FROM Nums WHERE Name IN ('a', 'b')"));
    // Zero and two arguments are both refused with the same message. A value that is not a number
    // fails only on the row that holds it, and the message names the value.
    assertEquals("You must set one parameter.", fails(local, "SELECT ATAN() FROM Nums"));
    assertEquals("You must set one parameter.", fails(local, "SELECT ATAN(V, V) FROM Nums"));
    assertEquals("The argument of ATAN is not a number: x", fails(local, "SELECT ATAN(V) FROM Nums WHERE Name = 'd'"));
  }

  @Test
  void explainGivesThePlanWritesItToFileNameAndRefusesOtherStatements() throws Exception {
    // The request count is taken first, so since(n) shows only the API calls EXPLAIN makes.
    int n = api.requests().size();
    Path file = dir.resolve("plan.txt");
    // The API part reads with the Id list and AccountId as server filters, while the client part
    // still filters Id and Name, projects and orders.
    assertEquals(List.of(List.of("API", "Read AdCampaigns", "filtered by Id IN ('8wku2', '8wku3') AND AccountId = '" + MAIN + "'"),
        List.of("CLIENT", "Filter", "Id IN ('8wku2', '8wku3')"), List.of("CLIENT", "Filter", "Name = 'x'"), List.of("CLIENT", "Project", "Id, Name"),
        List.of("CLIENT", "Order", "Name DESC")), query(local, "EXPLAIN (FileName = '" + file + "') SELECT Id, Name FROM AdCampaigns "
        + "WHERE Id IN ('8wku2','8wku3') AND Name = 'x' AND AccountId = '" + MAIN + "' ORDER BY Name DESC"));
    // EXPLAIN still calls the API: one GET with the two ids joined by a percent-encoded comma,
    // %2C.
    assertEquals(List.of("GET https://ads-api.x.com/11/accounts/" + MAIN + "/campaigns?campaign_ids=8wku2%2C8wku3"), since(n));
    assertTrue(Files.readString(dir.resolve("log.txt")).contains("writing EXPLAIN statement result to the file " + file));
    // The file has a tab-separated header and then one line per plan row, 1 + 5 = 6 lines in all.
    assertEquals(List.of("Part\tOperation\tDetail", "API\tRead AdCampaigns\tfiltered by Id IN ('8wku2', '8wku3') AND AccountId = '" + MAIN + "'",
        "CLIENT\tFilter\tId IN ('8wku2', '8wku3')"), Files.readAllLines(file).subList(0, 3));
    assertEquals(6, Files.readAllLines(file).size());
    // A non-SELECT statement, a nested EXPLAIN and an empty EXPLAIN each fail with their own
    // message.
    assertEquals("EXPLAIN supports only SELECT queries", fails(AUTH, "EXPLAIN DELETE FROM AdAudiences WHERE Id = '1nmth'"));
    assertEquals("EXPLAIN cannot be nested", fails(AUTH, "EXPLAIN EXPLAIN SELECT * FROM AdCampaigns"));
    assertEquals("EXPLAIN requires a valid query to analyze", fails(AUTH, "EXPLAIN"));
  }

  @Test
  void unionRemovesDuplicatesUnionAllKeepsThem() throws Exception {
    List<List<Object>> both = query("SELECT Name FROM AdCampaigns UNION SELECT Name FROM AdLineItems");
    assertEquals(8, both.size());
    assertEquals(List.of(List.of("Spring Sale"), List.of("Spring Sale - Timeline")), List.of(both.get(0), both.get(4)));
    // The V values 1, 2, 2 and x give 3 distinct values under UNION, while UNION ALL keeps all 4 +
    // 4 = 8.
    assertEquals(3, query(local, "SELECT V FROM Nums UNION SELECT V FROM Nums").size());
    assertEquals(8, query(local, "SELECT V FROM Nums UNION ALL SELECT V FROM Nums").size());
  }

  @Test
  void passThroughSendsStatementsAsWritten() throws Exception {
    // QueryPassThrough is passed inside the Other property.
    String pass = AUTH + ";MaxRows=2;Other=QueryPassThrough=true";
    assertEquals(2, query(AUTH + ";MaxRows=2", "SELECT Id FROM AdCampaigns").size());
    assertEquals(4, query(pass, "SELECT Id FROM AdCampaigns").size()); // no MaxRows cut
    // Under pass-through the client does not treat EXPLAIN as a plan request, so the table's rows
    // come back.
    List<List<Object>> rows = query(pass, "EXPLAIN SELECT Id FROM AdCampaigns");
    assertEquals(List.of("8wku2", MAIN, "Spring Sale"), rows.get(0).subList(0, 3)); // the source's rows, not a plan
    assertEquals("1nmth", query(pass, "EXPLAIN SELECT Id, Name FROM AdAudiences").get(0).get(0));
    // Parameters still bind under pass-through: ? takes 8wku3, and exactly one row matches.
    try (java.sql.Connection c = connect(pass); java.sql.PreparedStatement ps = c.prepareStatement("SELECT Id FROM AdCampaigns WHERE Id = ?")) {
      ps.setString(1, "8wku3");
      java.sql.ResultSet rs = ps.executeQuery();
      assertTrue(rs.next());
      assertEquals("8wku3", rs.getString(1));
      assertFalse(rs.next());
    }
  }
}
