/*
 * Declares the callbacks that a LogTarget extension receives for log events: plain text, message
 * pairs and triples, timed entries with a thread id, and detailed records carrying timestamp,
 * object and property names, old and new values, change type and user name. It also declares
 * entries for numeric codes, levels, spans, skip counts and flag arrays.
 */
package BrivaVex;

public interface LogListener extends LogTarget
{
	public void logEntry (String className,
		int logLevel, String logId);

	public void logText (String logLevelText,
		String logId);

	public void logPair (String logLevelText,
		String logId, String logMessage);

	public void logTriple (String logLevelText,
		String logId, String logMessage);

	public void logTimed (String logLevelText,
		String logId,  String operationName, String propertyName,
		String value, long threadId);

	void logDetailed (String logLevelText,
		long threadId, String timestamp, String objectName,
		String propertyName, String oldValue, String newValue,
		String changeType, String userName);

	void logCode (int code, String message);
	void logLevel (int logLevel);
	void logSpan (int timestamp,
		long objectId, int propertyCode,
		String propertyName);

	void logSkip (int flatFieldValues);
	void logFlags (String message, boolean[] flags);
}
