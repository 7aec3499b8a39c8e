/*
 * Tests the script engine: loading scripts from files and from the schema's built-in definitions,
 * then running them against a stub connection. run passes an input row, a "connection" object and
 * a row sink, collecting pushed rows while text output goes to out. The stub offers an operation
 * only for a few names; each run records its input row and pushes count rows (default 2), each
 * with n and x:a. Files go into a per-test temporary directory wrapped in the script root element,
 * so bodies hold just inner elements, and fails expects a DriverException from running a body as
 * bad.rsb.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptEngineTest {
  static final String NS = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">";
  @TempDir
  Path dir;
  /**
   * Input row of the most recent stub run, read after run to see what a script passed in.
   */
  ResultRow lastInput;
  ByteArrayOutputStream out = new ByteArrayOutputStream();

  // test ops: "rows" (and the driver's op names) push rows n=1..count (default 2) with x:a=a<n>
  ConnectionProperties conn = new ConnectionProperties(null) {
    public RequestListener getOperation(String name) {
      // Other names get null, so they are not operations of this connection.
      return !name.matches("rows|twitteradsadoExecuteOperation|coreListIndexes") ? null : new RequestListener() {
        public void execute(OperationContext c) throws DriverException {
          lastInput = c.getInputRow();
          // A missing or empty count gives 2; text that is not a number would throw
          // NumberFormatException.
          for (int i = 1; i <= Integer.parseInt(StringUtils.defaultIfEmpty(c.getProperty("count"), "2")); i++) {
            c.setOutputValue("n", "" + i);
            c.setOutputValue("x:a", "a" + i);
            // Each pushRow emits the current outputs as one row, so count=3 yields rows with n =
            // 1, 2, 3.
            c.pushRow();
          }
        }

        public String getName() {
          return name;
        }
      };
    }
  };

  Path write(String name, String body) throws Exception {
    Path p = dir.resolve(name);
    // Parent folders are created so nested names such as inc/part.rsb work; writeString overwrites
    // an existing file, which the include-caching test relies on.
    Files.createDirectories(p.getParent());
    return Files.writeString(p, NS + body + "</rsb:script>");
  }

  List<ResultRow> run(ScriptSource s, String method, String... input) throws DriverException {
    ResultRow in = new ResultRow();
    // input is name/value pairs; method may be null.
    for (int i = 0; i < input.length; i += 2) in.set(input[i], input[i + 1]);
    Hashtable<String, Object> objects = new Hashtable<>();
    objects.put("connection", conn);
    List<ResultRow> rows = new ArrayList<>();
    s.run(method, in, objects, rows::add, out);
    return rows;
  }

  List<ResultRow> runFile(String name, String body) throws Exception {
    ScriptSource s = new ScriptSource(write(name, body).toString());
    // loadFile must run before run, since the script is read from disk here.
    s.loadFile();
    return run(s, null);
  }

  ScriptSource builtIn(String name) throws DriverException {
    ScriptSource s = new ScriptSource(null);
    // The definition text comes from the schema by name and no file path is given, so nothing is
    // read from disk.
    s.load(null, name, TwitterAdsSchema.getDefault().getDefinition(name), null, null);
    return s;
  }

  DriverException fails(String body) {
    return assertThrows(DriverException.class, () -> runFile("bad.rsb", body));
  }

  @Test
  void builtInScriptsLoadWithTheirColumnsInputsAndOutputs() throws Exception {
    // Every built-in definition must compile and carry a title.
    for (String name : TwitterAdsSchema.getDefault().getDefinitionNames()) {
      CompiledResult r = builtIn(name).getCompiledResult();
      assertNotNull(r.getInfo().get("title"), name);
    }
    CompiledResult accounts = builtIn("AdAccounts.rsd").getCompiledResult();
    assertEquals("AdAccounts", accounts.getInfo().get("title"));
    // The first column is the key Id, the fourth a timestamp carrying an output-name attribute,
    // and the first input has a default of "false".
    assertEquals("Id", accounts.getColumns()[0].getName());
    assertTrue(accounts.getColumns()[0].isKey());
    assertEquals(java.sql.Types.TIMESTAMP, accounts.getColumns()[3].getDataType());
    assertEquals("Created_At", accounts.getColumns()[3].getAttribute("other:outputname"));
    assertEquals("false", accounts.getInputs()[0].getAttribute("default"));
    CompiledResult token = builtIn("GetOAuthAccessToken.rsb").getCompiledResult();
    assertEquals("OAuthAccessToken", token.getOutputs()[0].getName());
    assertEquals("true", builtIn("Sys_ClearMetadataCache.rsb").getCompiledResult().getInfo().get("other:ishidden"));
  }

  @Test
  void builtInTableRunsItsOpOnlyForItsMethod() throws Exception {
    // A table script calls its operation only for GET; POST and a null method give no rows. The
    // recorded input shows the script adds EntityType and operationname beside the caller's
    // IncludeDeleted.
    List<ResultRow> rows = run(builtIn("AdAccounts.rsd"), "GET", "IncludeDeleted", "true");
    assertEquals(2, rows.size());
    assertEquals("2", rows.get(1).get("n"));
    assertEquals("accounts", lastInput.get("EntityType"));
    assertEquals("twitterAdGetEntity", lastInput.get("operationname"));
    assertEquals("true", lastInput.get("IncludeDeleted"));
    assertEquals(0, run(builtIn("AdAccounts.rsd"), "POST").size());
    assertEquals(0, run(builtIn("AdAccounts.rsd"), null).size());
    assertEquals(2, run(builtIn("Sys_Indexes.rsd"), "GET").size()); // rsb:push op= pushes the op's rows
  }

  @Test
  void procedureSetsItsOutputItemWithDefaults() throws Exception {
    // count=1 makes the stub push one row with no token fields, so the outputs fall back to their
    // defaults, -1 for expiresin.
    List<ResultRow> rows = run(builtIn("GetOAuthAccessToken.rsb"), null, "count", "1");
    assertEquals(1, rows.size());
    assertEquals("", rows.get(0).get("oauthaccesstoken")); // [out.access_token | def('')]
    assertEquals("-1", rows.get(0).get("expiresin"));
    assertEquals("GetOAuthAccessToken", lastInput.get("operationname"));
  }

  @Test
  void callRunsItsBodyPerRowUntilBreak() throws Exception {
    // With count=5 each source row pushes o and then the call's output, and the match breaks at
    // n=3, so n=1 and n=2 give four rows: index 2 is o for n=2 and index 3 is r for n=2.
    List<ResultRow> rows = runFile("c.rsb", "<rsb:set attr=\"count\" value=\"5\"/><rsb:call op=\"rows\" output=\"r\">"
        + "<rsb:match pattern=\"3\" value=\"[r.n]\"><rsb:break/></rsb:match>"
        + "<rsb:set attr=\"o.m\" value=\"#[r.n]\"/><rsb:push item=\"o\"/><rsb:push/></rsb:call>");
    assertEquals(4, rows.size());
    assertEquals("#2", rows.get(2).get("m"));
    assertEquals("a2", rows.get(3).get("x:a")); // rsb:push without item: the call's output item
    BreakException e = assertThrows(BreakException.class, () -> runFile("b.rsb", "\n<rsb:break/>"));
    assertEquals("rsb:break can only be used within a enum or call", e.getMessage());
    assertTrue(e.getDetails().contains("File: b.rsb\n Line: 2"), e.getDetails());
  }

  @Test
  void matchExactGlobRegexAndElse() throws Exception {
    String body = "<rsb:match pattern=\"%s\" type=\"%s\" value=\"[v]\"><rsb:set attr=\"o.r\" value=\"yes\"/>"
        + "<rsb:else><rsb:set attr=\"o.r\" value=\"no\"/></rsb:else></rsb:match><rsb:push item=\"o\"/>";
    // The value is "ab": exact needs the whole string, glob "a?" matches one more character while
    // "b*" needs a leading b, and regex "^a" is searched from the start.
    String[][] cases = { { "ab", "exact", "yes" }, { "a", "exact", "no" }, { "a?", "glob", "yes" }, { "b*", "glob", "no" },
        { "^a", "regex", "yes" }, { "^b", "regex", "no" } };
    for (String[] c : cases) {
      assertEquals(c[2], runFile("m.rsb", "<rsb:set attr=\"v\" value=\"ab\"/>" + String.format(body, c[0], c[1])).get(0).get("r"), c[1]);
    }
    // Misuse is reported when the script runs: an unknown attribute, a missing value or pattern, a
    // type outside the three, and else outside match.
    assertEquals("Unknown attribute x.", fails("<rsb:match x=\"1\"/>").getMessage());
    assertEquals("The attribute 'value' & 'pattern' must be specified for a rsb:match.", fails("<rsb:match value=\"1\"/>").getMessage());
    assertEquals("The attribute 'type' can only be 'exact', 'glob' or 'regex'.", fails("<rsb:match value=\"1\" pattern=\"1\" type=\"x\"/>").getMessage());
    assertEquals("rsb:else can only be used within a match.", fails("<rsb:else/>").getMessage());
  }

  @Test
  void mapCopiesNamedAndAggregateAttributes() throws Exception {
    // In "b -> a" the target is on the left, so i.a is copied to o.b; "y:* -> x:*" renames each x:
    // attribute to y:, so x:p becomes y:p.
    ResultRow row = runFile("map.rsb", "<rsb:set attr=\"i.a\" value=\"1\"/><rsb:set attr=\"i.x:p\" value=\"2\"/>"
        + "<rsb:map from=\"i\" to=\"o\" map=\"b -> a\"/><rsb:map from=\"i\" to=\"o\" map=\"y:* -> x:*\"/><rsb:push item=\"o\"/>").get(0);
    assertEquals("1", row.get("b"));
    assertEquals("2", row.get("y:p"));
    assertEquals("Unknown attribute \"x\".", fails("<rsb:map x=\"1\"/>").getMessage());
    assertEquals("The \"from\", \"to\" and \"map\" attributes must be specified.", fails("<rsb:map from=\"i\"/>").getMessage());
    assertEquals("The input item nope could not be found.", fails("<rsb:map from=\"nope\" to=\"o\" map=\"a -> b\"/>").getMessage());
    String mapped = "<rsb:set attr=\"i.a\" value=\"1\"/><rsb:map from=\"i\" to=\"o\" map=\"%s\"/>";
    // A pair without an arrow is rejected, and a wildcard source cannot land on a single name such
    // as "a".
    assertEquals("Invalid map string.", fails(String.format(mapped, "a -> b, c")).getMessage());
    assertEquals("If the source maps to more than one attribute, the destination cannot be a single attribute.",
        fails(String.format(mapped, "a -> x:*")).getMessage());
  }

  @Test
  void includeRunsAFileOnceLoadedAndStopsCircles() throws Exception {
    // The included file runs in the including script's context, so its o.p is visible to the push;
    // the capitalised File attribute and resolveLocal=false still find the file here.
    write("inc/part.rsb", "<rsb:set attr=\"o.p\" value=\"first\"/>");
    ScriptSource s = new ScriptSource(write("i.rsb", "<rsb:include file=\"inc/part.rsb\"/><rsb:push item=\"o\"/>").toString());
    s.loadFile();
    assertEquals("first", run(s, null).get(0).get("p"));
    assertEquals("first", runFile("r.rsb", "<rsb:include File=\"inc/part.rsb\" resolveLocal=\"false\"/><rsb:push item=\"o\"/>").get(0).get("p"));
    write("inc/part.rsb", "<rsb:set attr=\"o.p\" value=\"second\"/>");
    assertEquals("first", run(s, null).get(0).get("p")); // cached by the include
    // loop.rsb includes itself, and including it fails with code rsb:include instead of recursing.
    write("loop.rsb", "<rsb:include file=\"loop.rsb\"/>");
    DriverException e = fails("<rsb:include file=\"loop.rsb\"/>");
    assertEquals("Unable to include file because scripts circular references.", e.getMessage());
    assertEquals("rsb:include", e.getCode());
  }

  @Test
  void includecCopiesAFileToTheOutput() throws Exception {
    Files.writeString(dir.resolve("t.txt"), "hello");
    // includec copies the file's text to the output unchanged; a missing file fails with "Could
    // not include file".
    runFile("ic.rsb", "<rsb:includec file=\"t.txt\"/>");
    assertEquals("hello", out.toString());
    assertTrue(fails("<rsb:includec file=\"none.txt\"/>").getMessage().startsWith("Could not include file"));
  }

  @Test
  void callRunsScriptFilesByPathAndScheme() throws Exception {
    // The called script reads "who" through _input, so an attribute set in the caller reaches it,
    // and otherwise "file" is used.
    write("sub/other.rsb", "<rsb:set attr=\"o.from\" value=\"[_input.who | def('file')]\"/><rsb:push item=\"o\"/>");
    String calls = "<rsb:call op=\"%s\" output=\"r\"><rsb:push item=\"r\"/></rsb:call>";
    assertEquals("file", runFile("a.rsb", String.format(calls, "sub/other.rsb")).get(0).get("from"));
    assertEquals("me", runFile("a.rsb", "<rsb:set attr=\"who\" value=\"me\"/>" + String.format(calls, "sub/other.rsb")).get(0).get("from"));
    assertEquals("resource", runFile("a.rsb", String.format(calls, "resource://BrivaVex/ScriptEngineTest.rsb")).get(0).get("from"));
    assertEquals("file", runFile("a.rsb", String.format(calls, "compiled://other.rsb")).get(0).get("from"));
    assertEquals(2, runFile("a.rsb", String.format(calls, "database://Sys_Indexes.rsd")).size());
    // after the call, its output item holds the called script's declared outputs of all its rows
    ResultRow mapped = runFile("a.rsb", "<rsb:call op=\"database://GetOAuthAuthorizationURL.rsb\" output=\"r\"/><rsb:push item=\"r\"/>").get(0);
    // Two AuthToken values, one for each row of the stub's default two.
    assertEquals(2, mapped.getCount("AuthToken"));
    DriverException e = fails("<rsb:call op=\"none.rsb\"/>");
    // An op that is neither a connection operation nor a loadable script fails, with the calling
    // line in the details.
    assertTrue(e.getMessage().startsWith("Could not load the op none.rsb.") && e.getDetails().endsWith("Line: 1"), e.getMessage());
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(dir.resolve("s.jar").toFile()))) {
      jar.putNextEntry(new JarEntry("j.rsb"));
      jar.write((NS + "<rsb:set attr=\"o.from\" value=\"jar\"/><rsb:push item=\"o\"/></rsb:script>").getBytes());
    }
    assertEquals("jar", runFile("a.rsb", String.format(calls, "jar://" + dir.resolve("s.jar") + "!/j.rsb")).get(0).get("from"));
    Files.writeString(dir.resolve("t.tpl"), "template");
    runFile("a.rsb", String.format(calls, "template://" + dir.resolve("t.tpl")));
    assertEquals("template", out.toString());
  }

  @Test
  void scriptErrorsNameElementFileAndLine() throws Exception {
    DriverException e = fails("\n\n<rsb:set attr=\"a\" value=\"[out.none]\"/>");
    assertEquals("rsb:set", e.getCode());
    assertEquals("The attribute out.none does not exist.", e.getMessage());
    assertEquals("\n File: bad.rsb\n Line: 3", e.getDetails());
    assertTrue(ConnectionHelper.toSQLException(e).getMessage().endsWith("Line: 3")); // JDBC callers see where it is too
    assertEquals("rsb:nope", fails("\n<rsb:nope/>").getCode());
    // An unclosed element is still reported at the line where it starts.
    e = fails("\n<rsb:set attr=\"a\">");
    assertTrue(e.getDetails().endsWith("Line: 2"), e.getDetails());
    e = new SqlSyntaxException("rsb:set", "Unknown element.", new StatementNode("rsb:set", null, 3)); // an element of no file
    // Built from a node with no file, getMessage returns the text alone.
    assertEquals("Unknown element.", e.getMessage());
  }
}
