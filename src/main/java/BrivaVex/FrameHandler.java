/*
 * Declares no methods or constants, so implementing it requires nothing.
 */
package BrivaVex;

public interface FrameHandler {
}
