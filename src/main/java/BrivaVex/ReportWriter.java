/*
 * Report output contract: methods add coded errors, warnings and info, typed fields and record
 * entries, and set status, mode, flags, options and properties. Others write text lines or binary
 * blobs and chunks.
 */
package BrivaVex;

public interface ReportWriter {
  void addErrorCode(int errorCode, String message);

  void addIntField(String fieldName, int fieldValue, String flags);

  void addRecordEntry(String key, String type, String value, long size, String flags, String extra);

  void addWarningCode(int warnCode, String message);

  void setStatus(int status);

  void addInfoCode(int code, String message);

  void setProperty(String query, String sourcePath);

  void addCodeDetail(int type, String code, String message);

  void setFlags(String query, boolean[] sourceUri);

  void setOption(String flags, String timestamp);

  void setEntry(String type, String version, String command, String creationTime, String arrivalTime, boolean userId);

  void writeBlobEntry(byte[] data, String props, String order, String namespace, boolean[] property);

  void writeLine(String output);

  void setMode(int value);

  void setNamedEntry(String fieldName, int fieldIndex, String fieldValue);

  void writeRawChunk(int type, long chunkDataType, int chunkIndex, byte[] chunk);
}
