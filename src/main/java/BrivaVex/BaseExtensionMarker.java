/*
 * Declares no methods, so implementing it adds no behavior.
 */
package BrivaVex;

public interface BaseExtensionMarker {
}
