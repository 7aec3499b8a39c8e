/*
 * An empty interface; implementing it requires and adds nothing.
 */
package BrivaVex;

public interface BaseWriter {
}
