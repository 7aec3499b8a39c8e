/*
 * Declares an empty interface, so implementing it adds no methods.
 */
package BrivaVex;

public interface DataWriter {
}
