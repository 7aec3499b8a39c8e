/*
 * Callback contract for event notifications with text and for progress positions.
 */
package BrivaVex;

public interface EventListener {
    public void onEvent(int event, String text);

    public void onProgress(long position, int e);

}
