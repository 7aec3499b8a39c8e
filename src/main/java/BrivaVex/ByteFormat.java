/*
 * Turns a byte array into lowercase hex, two digits per byte.
 */
package BrivaVex;

import java.util.HexFormat;

class ByteFormat
{
	public static String toHex(byte[] data)
	{
		return HexFormat.of().formatHex(data);
	}
}
