package BrivaVex;

/**
 * The request context of the current thread, set by the host while it serves a request.
 */
public class RequestContexts {
	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

	public static RequestContext current() {
		return CURRENT.get();
	}

	public static void set(RequestContext context) {
		CURRENT.set(context);
	}
}
