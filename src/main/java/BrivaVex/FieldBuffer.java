package BrivaVex;

/**
 * A {@link PacketBuffer} of tagged fields; a tag is a QUIC variable-length
 * integer
 */
class FieldBuffer extends PacketBuffer
{
	public FieldBuffer()
	{
	}

	public FieldBuffer(byte[] data)
	{
		super(data);
	}

	public void writeTag(int tag)
	{
		writeVarLong(tag);
	}

	public int readTag()
	{
		// The value is narrowed to int, keeping its low 32 bits.
		return (int) readVarLong();
	}
}
