/*
 * Writer contract that extends BaseWriter with index-based edits of record text, removal and
 * clearing of rows, and range and raw byte writes.
 */
package BrivaVex;

public interface RecordWriter extends BaseWriter {
  void removeAt(int index);

  void setText(int index, String value);

  void setTextPair(int index, String key, String value);

  void setRange(int flags, long start, long length, int status);

  void clearRow(int index);

  void writeRecordBytes(int psCommand, long num, int index, byte[] blob);
}
