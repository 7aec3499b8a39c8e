package BrivaVex;

/**
 * A {@link PacketBuffer} read and written in QUIC variable-length integers
 */
class QuicBuffer extends PacketBuffer
{
	public QuicBuffer()
	{
	}

	public QuicBuffer(byte[] data)
	{
		super(data);
	}

	/**
	 * Delegates to writeVarLong, so the bytes are PacketBuffer's; readVarInt reads them back.
	 */
	public void writeVarInt(long v)
	{
		writeVarLong(v);
	}

	public long readVarInt()
	{
		return readVarLong();
	}
}
