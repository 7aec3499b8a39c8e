package BrivaVex;

/**
 * The {@link PacketBuffer} under the name DataFrame uses
 */
class ByteStream extends PacketBuffer
{
	public ByteStream()
	{
	}

	public ByteStream(byte[] data)
	{
		super(data);
	}
}
