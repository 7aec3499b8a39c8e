package BrivaVex;

/**
 * Base of per-session state objects that can be copied with clone().
 */
class StateBase implements Cloneable {
	protected static final byte[] EMPTY_BYTES = new byte[0];
}
