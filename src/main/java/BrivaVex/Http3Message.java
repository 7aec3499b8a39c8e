/*
 * Declares no members of its own beyond those inherited from Http3Stream.
 */
package BrivaVex;

public interface Http3Message extends Http3Stream {
}
