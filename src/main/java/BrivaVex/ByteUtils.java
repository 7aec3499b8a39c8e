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

	/**
	 * Copies the bytes from index <code>from</code> up to (not including) <code>to</code>
	 */
	public static byte[] copyRange(byte[] data, int from, int to)
	{
		return java.util.Arrays.copyOfRange(data, from, to);
	}
}
