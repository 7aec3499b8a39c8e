/*
 * Output callback interface covering coded log messages, warnings, errors and details, row headers
 * and records, and text or binary payloads.
 */
package BrivaVex;

public interface OutputSink {
  void logMessage(int type, String message);

  void logWarning(int code, String warning);

  void logError(int code, String error);

  void logDetail(int code, String detail, String value);

  void setHeaders(String[] columnNames);

  void setRecord(String attributes, String element, String schemaId, String[] path, boolean hasMoreElements);

  void writeBlob(byte[] blob, String mediaType, String requestId, String binding, String requestObject, String replyTo, boolean[] properties);

  void writeText(String textData);

  void writeBytes(byte[] bytes);

  void appendBytes(byte[] data);
}
