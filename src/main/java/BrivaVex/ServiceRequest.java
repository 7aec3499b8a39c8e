package BrivaVex;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;

/**
 * A request of the API server as its writers see it: properties (odata:*, error:*, _opname...),
 * named entries (_httpheaders: the request's headers, and the response headers the writer sets),
 * feature flags, the JSONP callback, the operations state and the output stream.
 */
public class ServiceRequest {

	/** The operations known to the request and those being executed (the current one on top). */
	public static class State {
		public Stack<Execution> executions = new Stack<Execution>();
		public Hashtable<String, Operation> operations = new Hashtable<String, Operation>();
	}

	public final State state = new State();
	public OutputStream output;
	public String callback;
	/** Feature flags, bit n for flag n. */
	public int flags;
	private final LogEntry properties = new LogEntry();
	private final Hashtable<String, LogEntry> entries = new Hashtable<String, LogEntry>();

	public ServiceRequest(OutputStream output) {
		this.output = output;
		entries.put("_httpheaders", new LogEntry());
	}

	public LogEntry getProperties() {
		return properties;
	}

	public LogEntry getEntry(String name) {
		return entries.get(name);
	}

	public boolean isEnabled(int flag) {
		return (flags & (1 << flag)) != 0;
	}
}
