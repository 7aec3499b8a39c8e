/*
 * A DataPacket of frame type 4 whose payload holds up to six optional integer fields, each written
 * as a tag from 1 to 6 followed by its int. A field at -1 counts as absent: toBytes skips it, and
 * fromBytes leaves it at -1 when its tag does not appear. The complete mark is bit 0 of the
 * packet's frame flags, kept apart from the flags field.
 */
package BrivaVex;

class PositionalRecord extends DataPacket
{
	private int typeId = -1;
	private int count = -1;
	private int offset = -1;
	private int limit = -1;
	private int flags = -1;
	private int size = -1;

	public int getTypeId() {
		return this.typeId;
	}
	public int getCount() {
		return this.count;
	}
	public int getOffset() {
		return this.offset;
	}
	public int getLimit() {
		return this.limit;
	}
	public int getFlags() {
		return this.flags;
	}
	public int getSize() {
		return this.size;
	}

	public void setOffset (int offset) {
		this.offset = offset;
	}

	public void setLimit (int limit) {
		this.limit = limit;
	}

	/**
	 * Only bit 0 is tested; e.g. frame flags 3 mean complete, 2 do not.
	 */
	public boolean isComplete() {
		return (1 == (getFrameFlags() & 1));
	}

	public void markComplete() {
		setFrameFlags (
			getFrameFlags() | 1);
	}

	@Override
	public byte[] toBytes()
	{
		FieldBuffer dstBuffer = new FieldBuffer();

		if (this.typeId != -1)
		{
			dstBuffer.writeTag (1);
			dstBuffer.writeInt (this.typeId);
		}
		if (this.count != -1)
		{
			dstBuffer.writeTag (2);
			dstBuffer.writeInt (this.count);
		}
		if (this.offset != -1)
		{
			dstBuffer.writeTag (3);
			dstBuffer.writeInt (this.offset);
		}
		if (this.limit != -1)
		{
			dstBuffer.writeTag (4);
			dstBuffer.writeInt (this.limit);
		}
		if (this.flags != -1)
		{
			dstBuffer.writeTag (5);
			dstBuffer.writeInt (this.flags);
		}

		if (this.size != -1)
		{
			dstBuffer.writeTag (6);
			dstBuffer.writeInt (this.size);
		}
		// Frame type and payload are set before delegating to super.toBytes so the encoded packet
		// carries them.
		setFrameType (4);
		setPayload (dstBuffer.toByteArray());
		return super.toBytes();
	}

	@Override
	public void fromBytes (byte[] srcBuffer)
	{
		super.fromBytes (srcBuffer);
		FieldBuffer dstBuffer =
			new FieldBuffer (getPayload());

		// Reads tag and int pairs until the payload is used up; a tag that repeats overwrites the
		// earlier value.
		while (dstBuffer.remaining() > 0)
		{
			int tag = dstBuffer.readTag();

			switch (tag)
			{
			case 1:
				this.typeId = dstBuffer.readInt();
				break;
			case 2:
				this.count = dstBuffer.readInt();
				break;
			case 3:
				this.offset = dstBuffer.readInt();
				break;
			case 4:
				this.limit = dstBuffer.readInt();
				break;
			case 5:
				this.flags = dstBuffer.readInt();
				break;
			case 6:
				this.size = dstBuffer.readInt();
				break;
			default:
				// skip the value of an unknown tag
				dstBuffer.readInt();
			}
		}
	}
}
