/*
 * Two frame kinds, ROWS and RANGE, with no further data.
 */
package BrivaVex;

public enum FrameType {
    ROWS, RANGE;
}
