/*
 * An interface that declares no methods, so implementing it requires nothing.
 */
package BrivaVex;

public interface LogTarget {
}
