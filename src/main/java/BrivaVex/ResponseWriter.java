package BrivaVex;

/**
 * A writer of an API server's response: set up from the request before it writes.
 */
public interface ResponseWriter {
	void configure(ServiceRequest request) throws DriverException;
}
