package BrivaVex;

/**
 * Helpers for byte arrays
 */
class ByteUtils
{
	/**
	 * Copies a byte array; <code>null</code> gives an empty array
	 */
	public static byte[] copy(byte[] data)
	{
		return data == null ? Constants.EMPTY_BYTE_ARRAY : data.clone();
	}
}
