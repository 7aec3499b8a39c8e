package BrivaVex;

import java.io.IOException;

/**
 * Writes records to the request's output stream: begin, writeRecord for each record, end.
 * Text goes to the buffer and writeBuffer sends it; end closes a JSONP envelope that begin opened.
 */
public abstract class OutputWriter {
	protected StringBuffer buffer = new StringBuffer();
	protected FieldSelection fields;
	protected FieldSelection selectedFields;

	public void begin(OutputContext dc) throws DriverException {
		this.fields = dc.fields;
		this.selectedFields = dc.selectedFields;
	}

	public abstract void writeRecord(OutputContext out, LogEntry entry) throws DriverException;

	public void end(OutputContext dc) throws DriverException {
		if ("true".equals(dc.getProperties().getProperty("jsonp"))) {
			buffer.append("]})");
		}
		writeBuffer(dc);
	}

	/** The value as JSON string content; null gives "". */
	protected String escape(Object value) {
		return value == null ? "" : JsonEscaper.escape(value.toString());
	}

	protected void writeBuffer(OutputContext out) throws DriverException {
		try {
			out.request.output.write(TextEncoder.encode(buffer.toString()));
			out.request.output.flush();
			buffer.setLength(0);
		} catch (IOException err) {
			throw new DriverException("rsb:ds_response", "Unable to write the response: " + CodedException.getMessageOf(err), err);
		}
	}
}
