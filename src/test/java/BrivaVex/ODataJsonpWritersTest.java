/*
 * Tests the OData writer adapter's configuration and error output, and the JSONP list writer.
 * configure reads request properties and the "_httpheaders" entry, negotiates a protocol version
 * and writes response headers back into that entry; handleError then writes an error body shaped
 * by version and format to the shared stream, and may change the status held in the thread's
 * RequestContext. Most tests share one request and one stream, so the helper clears properties and
 * headers before each configuration, and tests reset the stream between bodies they compare.
 */
package BrivaVex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ODataJsonpWritersTest {

	/**
	 * Every body written through request lands here; body() decodes it as UTF-8.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ServiceRequest request = new ServiceRequest(out);

	private ODataWriterAdapter configured(FeedSchema schema, String... props) throws Exception {
		// Both properties and headers are cleared so an earlier configuration cannot leak in;
		// props are name/value pairs, so an odd count would index past the end and throw.
		request.getProperties().clear();
		headers().clear();
		for (int i = 0; i < props.length; i += 2) {
			request.getProperties().set(props[i], props[i + 1]);
		}
		ODataWriterAdapter w = new ODataWriterAdapter(schema, false, false);
		w.configure(request);
		return w;
	}

	private LogEntry headers() {
		return request.getEntry("_httpheaders");
	}

	private String body() {
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void versionIsNegotiatedAndResponseHeadersSet() throws Exception {
		// With no properties the result is OData 4.0 JSON, a default date-time pattern and no
		// X-Powered-By header.
		configured(FeedSchema.JSON);
		assertEquals("4.0;", headers().get("OData-Version"));
		assertEquals("application/json;charset=utf-8", headers().get("Content-Type"));
		assertEquals("yyyy-MM-dd'T'HH:mm:ss.ffffzzz", headers().get("X-DateTime-Format"));
		assertNull(headers().get("X-Powered-By"));

		// Each row sets c[0]=c[1] (in properties when prefixed "odata:", otherwise as a request
		// header), adds header c[2]=c[3], and expects response header c[4] to hold c[5]: a
		// requested 4.0 beats a 2.0 default, a 3.0 maximum caps the answer under
		// DataServiceVersion, and a request for 4.01 is answered as 4.0.
		String[][] cases = {
			{"odata:defaultversion", "2.0", "x", "", "DataServiceVersion", "2.0;"},
			{"odata:defaultversion", "2.0", "OData-Version", "4.0;", "OData-Version", "4.0;"},
			{"OData-MaxVersion", "3.0;", "OData-Version", "4.0;", "DataServiceVersion", "3.0;"},
			{"MaxDataServiceVersion", "1.0;NetFx", "x", "", "DataServiceVersion", "3.0;"},
			{"DataServiceVersion", "4.01", "x", "", "OData-Version", "4.0;"}};
		for (String[] c : cases) {
			// A fresh request per case keeps earlier headers out, although all cases write to the
			// same stream.
			ServiceRequest r = new ServiceRequest(out);
			(c[0].startsWith("odata:") ? r.getProperties() : r.getEntry("_httpheaders")).set(c[0], c[1]);
			r.getEntry("_httpheaders").set(c[2], c[3]);
			new ODataWriterAdapter(FeedSchema.ATOM, false, false).configure(r);
			assertEquals(c[5], r.getEntry("_httpheaders").get(c[4]), String.join(" ", c));
			assertEquals("application/atom+xml;charset=utf-8", r.getEntry("_httpheaders").get("Content-Type"));
		}
	}

	@Test
	void poweredByFollowsLicenceAndAppName() throws Exception {
		// The asserts below show that with this flag bit set X-Powered-By appears, whereas without
		// it the header is null.
		request.flags = 1 << 7;
		configured(FeedSchema.JSON, "odata:datetimeformat", "yyyy");
		assertEquals("Acmesoft API Server - Free License", headers().get("X-Powered-By"));
		assertEquals("yyyy", headers().get("X-DateTime-Format"));
		// Any isfreelicense value other than the default drops the licence suffix, here "false"
		// and "no"; one app name is turned into the standard server string, while "Reports" is
		// passed through unchanged.
		configured(FeedSchema.JSON, "odata:isfreelicense", "false", "odata:appname", "Acmesoft APIServer");
		assertEquals("Acmesoft API Server", headers().get("X-Powered-By"));
		configured(FeedSchema.JSON, "odata:isfreelicense", "no", "odata:appname", "Reports");
		assertEquals("Reports", headers().get("X-Powered-By"));
	}

	@Test
	void currentEntitySetIsTheRunningExecutionOrTheNamedOperation() throws Exception {
		// With "_opname" naming a registered operation and nothing running, that operation is
		// chosen; once an execution is pushed, its operation is chosen even though "_opname" was
		// cleared.
		Operation named = new Operation(), running = new Operation();
		request.state.operations.put("Orders", named);
		assertSame(named, configured(FeedSchema.JSON, "_opname", "Orders").currentEntitySet);
		request.state.executions.push(new Execution(running));
		assertSame(running, configured(FeedSchema.JSON).currentEntitySet);
	}

	@Test
	void atomErrorBodyIsXmlWithLangUpTo30() throws Exception {
		// Up to 3.0 the Atom error uses the older metadata namespace and puts xml:lang on message;
		// parsing the body as XML proves that quotes, '&' and angle brackets in code and message
		// are escaped.
		ODataWriterAdapter w = configured(FeedSchema.ATOM, "odata:defaultversion", "3.0");
		w.handleError(request, new DriverException("E<1>", "bad \"x\" & <y>"));
		assertEquals("application/xml", headers().get("Content-Type"));
		Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(out.toByteArray())).getDocumentElement();
		assertEquals("http://schemas.microsoft.com/ado/2007/08/dataservices/metadata", e.getAttribute("xmlns"));
		assertEquals("E<1>", e.getElementsByTagName("code").item(0).getTextContent());
		Element m = (Element) e.getElementsByTagName("message").item(0);
		assertEquals("bad \"x\" & <y>", m.getTextContent());
		assertEquals("en-US", m.getAttribute("xml:lang"));

		// Resetting the stream leaves only the 4.0 error in body(), which uses the newer namespace
		// and CRLF line breaks.
		out.reset();
		configured(FeedSchema.ATOM, "odata:defaultversion", "4.0").handleError(request, new DriverException("E", "m"));
		assertTrue(body().contains("<error xmlns=\"http://docs.oasis-open.org/odata/ns/metadata\">\r\n<code>E</code>\r\n<message>m</message>"), body());
	}

	@Test
	void jsonErrorBodyPerVersionWithMessageEscapedOnce() throws Exception {
		// Version 3.0 nests code and a lang/value message under "odata.error", while the default
		// 4.0 uses "error" with a plain string message; quote, newline and backslash are
		// JSON-escaped exactly once.
		configured(FeedSchema.JSON, "odata:defaultversion", "3.0").handleError(request, new DriverException("E1", "a \"q\"\n\\"));
		assertEquals("{\r\n\"odata.error\": {\r\n\"code\": \"E1\", \"message\": {\r\n\"lang\": \"en-US\", \"value\": \"a \\\"q\\\"\\n\\\\\"\r\n}\r\n}\r\n}", body());
		out.reset();
		configured(FeedSchema.JSON).handleError(request, new DriverException("E2", "m"));
		assertEquals("{\r\n\"error\": {\r\n\"code\": \"E2\", \"message\": \"m\"\r\n}\r\n}", body());
	}

	@Test
	void errorStatusBecomes400Or500OrTheConfiguredOneUnlessAlreadyAnError() throws Exception {
		// Each row gives the starting status, the useServerErrorCode flag, a configured
		// error:statusCode (0 for none) and the expected status: a success becomes 400, or 500
		// with the flag, or the configured 503 when one is set, while a 404 is kept.
		int[][] cases = {{200, 0, 0, 400}, {200, 1, 0, 500}, {201, 1, 503, 503}, {404, 1, 503, 404}};
		for (int[] c : cases) {
			RequestContext ctx = new RequestContext();
			ctx.getResponse().setStatus(c[0]);
			// The status lives in a context bound to the thread; it is cleared afterwards so later
			// tests on the thread find none.
			RequestContexts.set(ctx);
			ServiceRequest r = new ServiceRequest(new ByteArrayOutputStream());
			if (c[2] > 0) {
				r.getProperties().set("error:statusCode", "" + c[2]);
			}
			ODataWriterAdapter w = new ODataWriterAdapter(FeedSchema.JSON, false, false);
			w.useServerErrorCode = c[1] == 1;
			w.configure(r);
			w.handleError(r, new DriverException("E", "m"));
			assertEquals(c[3], ctx.getResponse().getStatus());
		}
		RequestContexts.set(null);
	}

	@Test
	void typedJsonPropertiesFollowTheVersion() throws Exception {
		// One expected line each for versions 2, 3 and 4: version 2 writes both types in the
		// /Date(ms)/ form, 3 writes ISO text and pads the date to midnight UTC, and 4 leaves the
		// date as given. The offset is kept, and the fraction 1234567 becomes 1234, so it is cut
		// and not rounded.
		String[] expected = {
			"\"t\": \"\\/Date(1709634030123)\\/\", \"d\": \"\\/Date(1709596800000)\\/\"",
			"\"t\": \"2024-03-05T12:20:30.1234+02:00\", \"d\": \"2024-03-05T00:00:00.0000+00:00\"",
			"\"t\": \"2024-03-05T12:20:30.1234+02:00\", \"d\": \"2024-03-05\""};
		for (int v = 2; v <= 4; v++) {
			ODataWriterAdapter w = configured(FeedSchema.JSON, "odata:defaultversion", v + ".0");
			StringBuffer sb = new StringBuffer();
			w.writeTypedProperty("t", "Edm.DateTimeOffset", "2024-03-05T12:20:30.1234567+02:00", sb);
			sb.append(", ");
			w.writeTypedProperty("d", "date", "2024-03-05", sb);
			assertEquals(expected[v - 2], sb.toString());
		}
		ODataWriterAdapter w = configured(FeedSchema.JSON);
		// Type names are accepted with an "Edm." or "xs:" prefix or without one; numbers are
		// written bare, an empty long becomes null, "yes" is true and "x" false, and a null type
		// is written as an escaped string.
		String[][] cases = {{"Edm.Int32", "42", "42"}, {"long", "", "null"}, {"xs:boolean", "yes", "true"},
			{"boolean", "x", "false"}, {"decimal", "1.5", "1.5"}, {"string", "", "\"\""}, {null, "a\"b\\", "\"a\\\"b\\\\\""}};
		for (String[] c : cases) {
			StringBuffer sb = new StringBuffer();
			w.writeTypedProperty("p", c[0], c[1], sb);
			assertEquals("\"p\": " + c[2], sb.toString(), c[0]);
		}
	}

	@Test
	void wildcardSelect() {
		Operation op = new Operation();
		op.columns.add(new SelectColumn("id"));
		// True once any column is "*", and false for a null operation rather than an error.
		assertFalse(ODataWriter.hasWildcardSelect(op));
		op.columns.add(new SelectColumn("*"));
		assertTrue(ODataWriter.hasWildcardSelect(op));
		assertFalse(ODataWriter.hasWildcardSelect(null));
	}

	/**
	 * Writes records with a quoted name, a numeric id and a null extra through begin, writeRecord
	 * and end in that order, then returns everything the shared stream holds.
	 */
	private String jsonp(String callback, FieldSelection fields, FieldSelection selected, int records) throws Exception {
		request.callback = callback;
		OutputContext oc = new OutputContext(request, fields);
		oc.selectedFields = selected;
		JsonpListWriter w = new JsonpListWriter();
		w.begin(oc);
		for (int i = 1; i <= records; i++) {
			LogEntry e = new LogEntry();
			e.set("name", "n\"" + i);
			e.set("id", "" + i);
			e.set("extra", null);
			w.writeRecord(oc, e);
		}
		w.end(oc);
		return body();
	}

	@Test
	void jsonpWritesCallbackRecordsAndClosesTheCall() throws Exception {
		// Only identifier characters of the callback are kept, so quotes, parentheses, ';' and '/'
		// vanish and "x" stays; values follow the field order, and the null extra is written as
		// "".
		String s = jsonp("my.cb$_1('x');//", new FieldSelection().add("id", null).add("name", "n").add("*", null), new FieldSelection(), 2);
		assertEquals("my.cb$_1x({\"data\":[[\"1\",\"n\\\"1\",\"\"],[\"2\",\"n\\\"2\",\"\"]]})", s);
	}

	@Test
	void jsonpSelectionNarrowsFieldsAndEmptyOutputStaysWhole() throws Exception {
		// A non-empty selection narrows "*" to just those fields; with no records the data array
		// is empty but the call is still closed.
		assertEquals("f({\"data\":[[\"n\\\"1\"]]})", jsonp("f", new FieldSelection().add("*", null), new FieldSelection().add("name", null), 1));
		out.reset();
		assertEquals("f({\"data\":[]})", jsonp("f", new FieldSelection().add("id", null), new FieldSelection(), 0));
	}
}
