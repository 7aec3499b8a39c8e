/*
 * Callback interface that receives coded messages and indexed numeric counts.
 */
package BrivaVex;

public interface ErrorReporter {
  void reportMessage(int code, String message);
  void reportCount(long value, int index);
}
