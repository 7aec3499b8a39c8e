package BrivaVex;

/**
 * Receives error, warning, and event messages.
 */
public interface MessageSink {

	/**
	 * Called when an error is raised.
	 *
	 * @param code
	 *            Error code
	 * @param message
	 *            Error message
	 */
	void onError(int code, String message);

	/**
	 * Called when a warning is raised.
	 *
	 * @param code
	 *            Warning code
	 * @param message
	 *            Warning message
	 */
	void onWarning(int code, String message);

	/**
	 * Called when an event is raised.
	 *
	 * @param code
	 *            Event code
	 * @param sender
	 *            Name of the object which raised the event
	 * @param message
	 *            Event message
	 */
	void onEvent(int code, String sender, String message);

}
