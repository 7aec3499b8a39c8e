/*
 * Adds no members to FrameHandler, giving these handlers their own type.
 */
package BrivaVex;

public interface DataFrameHandler extends FrameHandler {
}
