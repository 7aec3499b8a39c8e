package BrivaVex;

/**
 * The {@link PacketBuffer} under the name CountedRecord uses
 */
class BinaryBuffer extends PacketBuffer
{
	public BinaryBuffer()
	{
	}

	public BinaryBuffer(byte[] data)
	{
		super(data);
	}
}
