/*
 * Writes OData responses as Atom XML or JSON into a shared StringBuffer, which flushBuffer encodes
 * and sends to the output stream. configure runs first: through applyRequestVersion it fixes
 * odataVersion and versionString from properties and request headers, then sets response headers
 * and picks the entity set being written. The version then steers namespaces, element names, error
 * layout and date formatting. handleError sets an HTTP status before writeErrorBody emits the
 * error document. Property writers append JSON name/value pairs to the same buffer, so text
 * accumulates until the next flush.
 */
package BrivaVex;

import java.io.OutputStream;

abstract class ODataWriter implements ResponseWriter {

	/**
	 * The string types in the ODATA spec.
	 */
	protected static String EDM_STRING = "Edm.String";
	protected static String EDM_DATETIME = "Edm.DateTime";
	protected static String EDM_INT32 = "Edm.Int32";
	protected static String EDM_BOOLEAN = "Edm.Boolean";
	protected static String EDM_DOUBLE = "Edm.Double";
	protected static String EDM_DECIMAL = "Edm.Decimal";
	protected static String EDM_BINARY = "Edm.Binary";
	protected static String EDM_GUID = "Edm.Guid";

	/**
	 * Short type names.
	 */
	protected static String STRING_TYPE = "String";
	protected static String DATETIME_OFFSET_TYPE = "DateTimeOffset";
	protected static String DATE_TYPE = "Date";
	protected static String INT32_TYPE = "Int32";
	protected static String BOOLEAN_TYPE = "Boolean";
	protected static String DOUBLE_TYPE = "Double";
	protected static String DECIMAL_TYPE = "Decimal";
	protected static String BINARY_TYPE = "Binary";
	protected static String GUID_TYPE = "Guid";

	/**
	 * Indentation strings.
	 */
	protected static String INDENT = "  ";
	/**
	 * Each level adds two spaces, so QUINT_INDENT is ten spaces.
	 */
	protected static String DOUBLE_INDENT = INDENT + INDENT;
	protected static String TRIPLE_INDENT = DOUBLE_INDENT + INDENT;
	protected static String QUAD_INDENT = TRIPLE_INDENT + INDENT;
	protected static String QUINT_INDENT = QUAD_INDENT + INDENT;

	/**
	 * An output stream to write the response to; the request's stream is used when it is not set.
	 */
	public OutputStream outputStream = null;

	/**
	 * Stays 4.0 unless applyRequestVersion finds a configured default or a version header.
	 */
	protected double odataVersion = 4.0;
	protected String versionString = ("");

	/**
	 * Shared by every writer method here. flushBuffer empties it after a write, and writeErrorBody
	 * empties it on failure.
	 */
	protected StringBuffer buffer = new StringBuffer();
	protected boolean enabled = false;
	protected boolean useServerErrorCode = false;
	protected String containerName = "SampleDB";
	protected String title = "";
	protected Operation currentEntitySet = null;
	/**
	 * Replaced in configure by the odata:datetimeformat property when that is non-empty, and sent
	 * back in the X-DateTime-Format header.
	 */
	private String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss.ffffzzz";

	@Override
	public void configure(ServiceRequest request) throws DriverException {
		// The version has to be settled first because the version header written below depends on
		// versionString.
		this.applyRequestVersion(request);
		LogEntry props = request.getProperties();

		if (!StringUtils.isNullOrEmpty(props.getValue("odata:datetimeformat", true))) 			this.dateTimeFormat =  props.getValue("odata:datetimeformat", true);

		if (null != request.getEntry("_httpheaders")) {
			// X-Powered-By is set only when request.isEnabled(7) holds. A true odata:isfreelicense
			// gives a fixed free-license text; otherwise the odata:appname value is sent, with one
			// particular name replaced by a fixed text.
			if (request.isEnabled(7)) {
				boolean isPrivateLabel = StringUtils.isTrue(props.getValue("odata:isfreelicense", true), true);
				if (isPrivateLabel) {
					request.getEntry("_httpheaders").set("X-Powered-By", "Acmesoft API Server - Free License");
				} else {
					String custom = props.getValue("odata:appname", true); 
					if (StringUtils.equalsIgnoreCase("Acmesoft APIServer", custom)) {
						request.getEntry("_httpheaders").set("X-Powered-By", "Acmesoft API Server");
					} else {
						request.getEntry("_httpheaders").set("X-Powered-By", custom);
					}
				}
			}
			String contentType = this.getContentType(request);
			request.getEntry("_httpheaders").set("Content-Type", contentType);
			request.getEntry("_httpheaders").set("X-DateTime-Format", this.dateTimeFormat);

			// After applyRequestVersion, versionString is one of 1.0 to 4.0. So 4.0 is sent as
			// OData-Version and lower versions as DataServiceVersion, each with a trailing
			// semicolon such as "3.0;".
			if (!StringUtils.isNullOrEmpty(this.versionString) && !this.versionString.equals("4.0")) {
				request.getEntry("_httpheaders").set("DataServiceVersion", this.versionString + ";");
			} else {
				request.getEntry("_httpheaders").set("OData-Version", this.versionString + ";");
			}
		}

		this.title = props.get("odata:title");
		this.containerName = props.get("odata:container");

		// The operation of the execution on top of the stack wins. Only when there are no
		// executions is the operation named by the _opname property looked up.
		if (request.state.executions.size() > 0) {
			Execution currentExec = request.state.executions.peek();
			if (null != currentExec) {
				this.currentEntitySet = currentExec.getOperation();
			}
		} else {
			String nextOp = props.getValue("_opname", false);
			if (null != nextOp) {
				this.currentEntitySet = request.state.operations.get(nextOp);
			}
		}
	}

	public void handleError(ServiceRequest request, DriverException exception) throws DriverException {
		RequestContext context = RequestContexts.current();
		try {
			if (null != context) {
				int currentCode = context.getResponse().getStatus();
				// A status already at 400 or above is kept. Otherwise error:statusCode is used,
				// falling back to 500 when useServerErrorCode is set and to 400 when not. Any
				// failure while setting the status is ignored, so the error body is still written.
				if (currentCode < 400) {
					int defaultCode = useServerErrorCode ? 500 : 400;
					int outErrorCode = StringUtils.toInt(request.getProperties().get("error:statusCode"), defaultCode);
					context.getResponse().setStatus(outErrorCode);
				}
			}
		} catch (Exception e) {
		}
		this.writeErrorBody(request, exception);
	}

	protected boolean isJsonFormat() {
		return false;
	}

	protected String getContentType(ServiceRequest request) throws DriverException {
		// isJsonFormat returns false in this class, so the Atom content type is chosen unless a
		// subclass overrides it.
		if (this.isJsonFormat()) {
			return "application/json;charset=utf-8";
		} else {
			return "application/atom+xml;charset=utf-8";
		}
	}

	protected String getMetadataNamespace() {
		// Versions up to and including 3.0 get the older data-services namespaces, and anything
		// above, e.g. 3.5 or 4.0, gets the newer OData ones; the two getters below use the same
		// cutoff.
		return this.odataVersion <= 3.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata" : "http://docs.oasis-open.org/odata/ns/metadata";
	}

	protected String getDataNamespace() {
		return this.odataVersion <= 3.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices" : "http://docs.oasis-open.org/odata/ns/data";
	}

	protected String getSchemeNamespace() {
		return this.odataVersion <= 3.0 ? "http://schemas.microsoft.com/ado/2007/08/dataservices/scheme" : "http://docs.oasis-open.org/odata/ns/scheme";
	}

	protected String getImportElementName() {
		// Uses the same 3.0 cutoff as the namespace getters.
		return this.odataVersion <= 3.0 ? "FunctionImport" : "ActionImport";
	}

	protected String getDateTimeFormat() {
		return this.dateTimeFormat;
	}

	/**
	 * Writes the buffered text to the output stream and clears the buffer.
	 */
	protected void flushBuffer(ServiceRequest request) throws DriverException {
		try {
			// The outputStream field takes priority, and the request's output is the fallback.
			OutputStream stream = this.outputStream;
			byte[] jsonBytes = TextEncoder.encode(buffer.toString());
			if ((stream == null) && (null != request.output)) {
				stream = request.output;
			}

			// With no stream at all nothing is written, but the buffer is still cleared below,
			// discarding the text.
			if (null != stream) {
				if (null != jsonBytes) {
					if (jsonBytes.length > 0) {
						stream.write(jsonBytes);
					}
				}

				stream.flush();
			}
			buffer.setLength(0);
		} catch (Exception err) {
			// Any encoding or write failure is rethrown as a DriverException with code
			// rsb:ds_response and the cause's message appended.
			throw new DriverException("rsb:ds_response", "Unable to write an ATOM feed to the response stream." + "The write failed because of the following error." + CodedException.getMessageOf(err));
		}
	}

	/**
	 * Write the error body.
	 *
	 * @param request
	 * @param exception
	 */
	protected void writeErrorBody(ServiceRequest request, DriverException exception) throws DriverException {
		try {
			if (!isJsonFormat()) {
				// Content-Type is switched to application/xml unless runtime flag 0 is set or the
				// request has no header entry.
				if (!RuntimeFlags.isSet(0) && null != request.getEntry("_httpheaders")) {
					request.getEntry("_httpheaders").set("Content-Type", "application/xml");
				}
				buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
				buffer.append("<error xmlns=\"" + this.getMetadataNamespace() + "\">\r\n");

				// The code and message are XML-escaped; xml:lang is added only for version 3.0 and
				// below.
				buffer.append("<code>").append(LogUtils.escapeXml(exception.getCode())).append("</code>\r\n");
				buffer.append("<message");

				if (this.odataVersion <= 3.0) {
					buffer.append(" xml:lang=\"en-US\"");
				}

				buffer.append(">").append(LogUtils.escapeXml(exception.getMessage())).append("</message>\r\n");
				buffer.append("</error>");
			} else {
				String code = exception.getCode();
				String message = exception.getMessage();
				buffer.append("{\r\n");
				// Only a version of exactly 3.0 uses the "odata.error" key; 2.0 and 4.0 both use
				// "error".
				if (this.odataVersion == 3.0) {
					buffer.append("\"odata.error\": {\r\n");
				} else {
					buffer.append("\"error\": {\r\n");
				}

				this.writeStringProperty("code", code);
				this.writeSeparator();

				if (this.odataVersion >= 4.0) {
					this.writeStringProperty("message", message);
				} else {
					// Below 4.0 the message is an object with lang and value instead of a plain
					// string, e.g. {"lang": "en-US", "value": "..."}.
					buffer.append("\"message\": {\r\n");
					this.writeStringProperty("lang", "en-US");
					this.writeSeparator();
					this.writeStringProperty("value", message);
					buffer.append("\r\n}");
				}
				// Closes the error object, and the next brace closes the root object.
				buffer.append("\r\n}");

				buffer.append("\r\n}");
			}

			this.flushBuffer(request);

		} catch (Exception err) {
			// Clearing the buffer keeps a half-written error document out of whatever is flushed
			// next.
			buffer.setLength(0);
			throw err;
		}
	}

	protected void appendSeparator(StringBuffer buffer) {
		buffer.append(", ");
	}

	/**
	 * Write a seperator.
	 */
	protected void writeSeparator() {
		this.appendSeparator(buffer);
	}

	/**
	 * Writes a string property in JSON format.
	 *
	 * @param name
	 *            Name of the property.
	 * @param value
	 *            Value of the property.
	 * @throws DriverException
	 */
	protected void writeStringProperty(String name, String value) throws DriverException {
		this.writeProperty(name, "string", value);
	}

	/**
	 * Writes a property in JSON format.
	 *
	 * @param name
	 *            Name of the property.
	 * @param type
	 *            Type of the property.
	 * @param value
	 *            Value of the property.
	 * @throws DriverException
	 */
	protected void writeProperty(String name, String type, String value) throws DriverException {
		writeTypedProperty(name, type, value, buffer);
	}

	protected void writeTypedProperty(String name, String type, String value, StringBuffer sb) throws DriverException {
		// An empty type is treated as string, so the value is quoted and escaped.
		if (LogUtils.isEmpty(type)) {
			type = "string";
		}

		String format = StringUtils.normalizeType(type);
		// A null name writes nothing at all, not even the value.
		if (null != name) {
			sb.append("\"").append(name).append("\": ");

			// For non-string types an empty value becomes JSON null. For example, ("count", "int",
			// "") gives "count": null, while ("s", "string", "") gives "s": "".
			if ("".equals(value) && !format.equals("string")) {
				value = null;
			}

			if (value == null) {
				sb.append("null");
			} else if (format.equals("datetime") || format.equals("date")) {
				sb.append("\"").append(formatDateValue(value, format, this.odataVersion, this.getDateTimeFormat())).append("\"");
			} else if (format.equals("int") || format.equals("int16") || format.equals("int32") || format.equals("int64") || format.equals("integer") || format.equals("long")) {
				// Integer values are appended as given, with no quotes and no check.
				sb.append(value);

			} else if (format.equals("bool") || format.equals("boolean")) {
				// Anything toBoolean does not read as true, with false as its default, is written
				// as false.
				sb.append(StringUtils.toBoolean(value, false) ? "true" : "false");
			} else if (format.equals("decimal") || format.equals("double")) {
				// Decimals and doubles are escaped but not quoted, so they appear as JSON numbers.
				JsonEscaper.escapeTo(value, sb);
			} else if (format.equals("binary") || format.equals("base64binary") || format.equals("hexbinary")) {
				// Binary text is quoted without escaping.
				sb.append("\"").append(value).append("\"");
			} else {
				sb.append("\"");
				JsonEscaper.escapeTo(value, sb);
				sb.append("\"");
			}
		}
	}

	public void applyRequestVersion(ServiceRequest request) throws DriverException {
		LogEntry headers = request.getEntry("_httpheaders");
		// The odata:defaultversion property sets the starting version, with 4.0 used when it
		// cannot be parsed. The first non-empty header, taken in the order OData-MaxVersion,
		// MaxDataServiceVersion, OData-Version, DataServiceVersion, then overrides it; if that
		// header cannot be parsed, the current version is kept.
		if (!StringUtils.isNullOrEmpty(request.getProperties().getValue("odata:defaultversion", true))) {
			this.odataVersion = this.parseVersion(request.getProperties().getValue("odata:defaultversion", true), 4.0);
		}

		if (null != headers) {
			if (!StringUtils.isNullOrEmpty(headers.get("OData-MaxVersion"))) {
				this.odataVersion = this.parseVersion(headers.get("OData-MaxVersion"), this.odataVersion);
			} else if (!StringUtils.isNullOrEmpty(headers.get("MaxDataServiceVersion"))) {
				this.odataVersion = this.parseVersion(headers.get("MaxDataServiceVersion"), this.odataVersion);
			} else if (!StringUtils.isNullOrEmpty(headers.get("OData-Version"))) {
				this.odataVersion = this.parseVersion(headers.get("OData-Version"), this.odataVersion);
			} else if (!StringUtils.isNullOrEmpty(headers.get("DataServiceVersion"))) {
				this.odataVersion = this.parseVersion(headers.get("DataServiceVersion"), this.odataVersion);
			}
		}
		// The number is rounded down to a bucket, e.g. 3.5 gives "3.0" and 1.5 gives "1.0".
		if (this.odataVersion >= 4.0) {
			this.versionString = "4.0";
		} else if (this.odataVersion >= 3.0) {
			this.versionString = "3.0";
		} else if (this.odataVersion >= 2.0) {
			this.versionString = "2.0";
		} else {
			this.versionString = "1.0";
		}
	}

	public static boolean hasWildcardSelect(Operation cur) {
		if (cur == null) {
			return false;
		}

		// Returns true as soon as any selected column is named exactly "*"; a null operation gives
		// false.
		for (int i = 0; i < cur.columns.size(); i++) {
			SelectColumn column = cur.columns.get(i);
			if (column.name.equals("*")) {
				return true;
			}
		}

		return false;
	}

	public static String formatDateValue(String value, String format, double version, String fmt) {
		String formated = value;
		// Up to 2.0 the value becomes \/Date(millis)\/, with millis derived from the parsed ticks.
		// From 3.0 it is reformatted with fmt, or as yyyy-MM-dd for a date column at 4.0 and
		// above. A parse failure returns the input unchanged, and a version between 2.0 and 3.0,
		// such as 2.5, matches neither branch and is returned as is.
		if (version <= 2.0) {
			long millis = 0;
			try {
				DateFormatter df = DateFormatter.parse(value);
				millis = (df.getTicks() - 621355968000000000L) / 10000;
			} catch (Exception err) {
				return formated;
			}
			formated = "\\/Date(" + millis + ")\\/";
		} else if (version >= 3.0) {
			try {
				DateFormatter df = DateFormatter.parse(value);
				if (version >= 4.0 && format.equals("date")) {
					formated = df.format("yyyy-MM-dd");
				} else {
					formated = df.format(fmt);
				}
			} catch (Exception dfe) {
			}
		}
		return formated;
	}

	private double parseVersion(String version, double defaultValue) throws DriverException {
		// Each of the three NetFx forms maps to 3.0, even 1.0;NetFx and 2.0;NetFx.
		if ("1.0;NetFx".equals(version) || "2.0;NetFx".equals(version) || "3.0;NetFx".equals(version)) {
			return 3.0;
		} else if ("4.0;".equals(version)) {
			return 4.0;
		} else if ("3.0;".equals(version)) {
			return 3.0;
		} else if ("2.0;".equals(version)) {
			return 2.0;
		} else {
			// Other strings, e.g. "3.5", are parsed as numbers, with defaultValue used when that
			// fails.
			return StringUtils.toDouble(version, defaultValue, StringUtils.NUMBER_FORMAT);
		}
	}

}
