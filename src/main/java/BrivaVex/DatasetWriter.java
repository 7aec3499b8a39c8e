/*
 * Writer contract that extends BaseWriter with a callback for each kind of dataset output:
 * headers, codes and messages, counts, described records, value lists, column metadata, and binary
 * records or chunks passed with explicit lengths.
 */
package BrivaVex;

public interface DatasetWriter extends BaseWriter {
  void writeHeader(String value, String options, String state, String sqlState, String serial, int index, String flags, String[] location, String attribute, int offset);

  void writeCode(int count, String message);

  void writeCount(String name, int count);

  void writeRecord(int limit, String state, String name, String type, String label, String description, int size, String format, long length, String extra, boolean[] flags);

  void writeList(int count, String[] values, String name, String type, String label, String description);

  void writeBlobRecord(int code, String name, String type, String label, String path, String seq, long length, byte[] data);

  void writeColumns(String table, String schema, String catalog, String name, boolean[] keys, String[] columns, boolean[] nullable, int[] sizes, String[] types);

  void writeChunk(int code, byte[] data, int length, String result);

  void writeMessage(int code, String value, String level);
}
