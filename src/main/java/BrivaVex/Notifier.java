/*
 * Callback for coded messages and for progress with a state.
 */
package BrivaVex;

public abstract interface Notifier
{
  public abstract void onMessage(int code, String message);

  public abstract void onProgress(long progress, int state);
}
