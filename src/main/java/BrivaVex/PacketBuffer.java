package BrivaVex;

import java.util.Arrays;

/**
 * A growable big-endian byte buffer: writes append at the end, reads go
 * forward from the position
 */
class PacketBuffer
{
	private byte[] buf;
	private int count = 0;
	private int position = 0;

	public PacketBuffer()
	{
		buf = new byte[64];
	}

	public PacketBuffer(byte[] data)
	{
		// A buffer made from data starts with all of it readable and the position at 0.
		buf = ByteUtils.copy(data);
		count = buf.length;
	}

	public int size()
	{
		return count;
	}

	public int remaining()
	{
		return count - position;
	}

	public int getPosition()
	{
		return position;
	}

	public void setPosition(int position)
	{
		this.position = position;
	}

	public void rewind()
	{
		position = 0;
	}

	public byte[] toByteArray()
	{
		return Arrays.copyOf(buf, count);
	}

	/**
	 * Removes the bytes from <code>start</code> up to <code>end</code>
	 */
	public void delete(int start, int end)
	{
		// Needs 0 <= start <= end <= count; the position is not moved.
		System.arraycopy(buf, end, buf, start, count - end);
		count -= end - start;
	}

	public void writeByte(byte b)
	{
		// Math.max(16, ...) matters when a buffer made from empty data has capacity 0, which
		// doubling would leave at 0.
		if (count == buf.length) buf = Arrays.copyOf(buf, Math.max(16, count * 2));
		buf[count++] = b;
	}

	public void writeShort(int v)
	{
		writeByte((byte) (v >>> 8));
		writeByte((byte) v);
	}

	public void writeInt(int v)
	{
		writeShort(v >>> 16);
		writeShort(v);
	}

	public void writeBytes(byte[] b)
	{
		for (byte x : b)
			writeByte(x);
	}

	/**
	 * Writes <code>v</code> as a QUIC variable-length integer (RFC 9000
	 * section 16): the top two bits of the first byte give the length 1, 2,
	 * 4 or 8
	 */
	public void writeVarLong(long v)
	{
		if (v < 0 || v >= 1L << 62) throw new IllegalArgumentException("Not a QUIC varint: " + v);
		int len = v < 1 << 6 ? 1 : v < 1 << 14 ? 2 : v < 1L << 30 ? 4 : 8;
		// The lengths 1, 2, 4 and 8 have 0, 1, 2 and 3 trailing zeros, the two-bit prefix: 300
		// (0x12C) takes 2 bytes and is written 0x41 0x2C.
		v |= (long) Integer.numberOfTrailingZeros(len) << (8 * len - 2);
		for (int i = len - 1; i >= 0; i--)
			writeByte((byte) (v >>> (8 * i)));
	}

	/**
	 * Overwrites the four bytes at <code>offset</code> with the length
	 */
	public void putLength(int offset, int length)
	{
		// Big-endian, like writeInt; count does not change, so the four bytes must already have
		// been written.
		for (int i = 0; i < 4; i++)
			buf[offset + i] = (byte) (length >>> (24 - 8 * i));
	}

	public byte readByte()
	{
		if (position >= count) throw new IndexOutOfBoundsException("Buffer underflow.");
		return buf[position++];
	}

	public int readShort()
	{
		return ((readByte() & 0xFF) << 8) | (readByte() & 0xFF);
	}

	public int readInt()
	{
		// readShort gives 0 to 65535, so the two halves combine without sign spill.
		return (readShort() << 16) | readShort();
	}

	public byte[] readBytes(int n)
	{
		if (n > remaining()) throw new IndexOutOfBoundsException("Buffer underflow.");
		position += n;
		return Arrays.copyOfRange(buf, position - n, position);
	}

	/**
	 * Reads a QUIC variable-length integer (RFC 9000 section 16)
	 */
	public long readVarLong()
	{
		int first = readByte() & 0xFF;
		long v = first & 0x3F;
		// The prefix gives 1 << prefix bytes in all: 0x41 0x2C reads as 0x12C = 300.
		for (int i = 1; i < 1 << (first >>> 6); i++)
			v = (v << 8) | (readByte() & 0xFF);
		return v;
	}
}
