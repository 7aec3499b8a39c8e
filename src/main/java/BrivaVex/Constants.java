/*
 * Holds one shared zero-length byte array that callers can reuse instead of allocating their own.
 */
package BrivaVex;

class Constants
{
	public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
}
