package BrivaVex;

/**
 * HTTP/2 DATA frame, type 0. Flag 0x1 is END_STREAM and flag 0x8 is PADDED.
 */
class DataFrame extends DataPacket {

	private int padLength = 0;
	private byte[] data = null;

	public void setData(byte[] data, int offset, int length) {
		// Copies the bytes, so later changes to the caller's array do not reach the frame. A
		// length of 0 gives an empty array.
		this.data = new byte[length];
		if (length>0) {
			System.arraycopy(data, offset, this.data, 0, length);
		}
	}

	public int getPadLength() {
		return padLength;
	}

	public byte[] getData() {
		return data;
	}

	public boolean isEndStream() {
		return (getFrameFlags() & 1) == 1;
	}

	public void markEndStream() {
		setFrameFlags(getFrameFlags() | 1);
	}
	
	@Override
	public byte[] toBytes() {
		PacketBuffer buffer = new PacketBuffer();
		// Layout is pad-length byte, data, then zero padding. For example, 10 data bytes with
		// padLength 5 give a 16-byte payload.
		if (padLength>0) {
			buffer.writeByte((byte)padLength);
			setFrameFlags(getFrameFlags() | 8);
		}
		buffer.writeBytes(data);
		if (padLength>0) {
			buffer.writeBytes(new byte[padLength]);
		}
		setFrameType(0);
		setPayload(buffer.toByteArray());
		return super.toBytes();
	}

	@Override
	public void fromBytes(byte[] b) {
		super.fromBytes(b);
		PacketBuffer buffer = new PacketBuffer(getPayload());
		int dataLen = getDataLength();
		if ((getFrameFlags() & 8) == 8) {
			padLength = buffer.readByte() & 0xFF;
			// For example, a frame length of 16 with padLength 5 leaves 16 - 1 - 5 = 10 data
			// bytes.
			dataLen = dataLen - 1 - padLength;
			if (getPadLength() >= getDataLength()) {
				//Receipt of a DATA frame with Pad Length value that is 
				//   greater than or equal to the size of the rest of the DATA frame's
				//   payload MUST be treated as a connection error of type
				//   PROTOCOL_ERROR.
				throw new Http2Exception(1,
						"PROTOCOL_ERROR: Receive Data Frame with PadLength "+ getPadLength() + " more than dataLen " + dataLen + ".");
			}
		}
		data = buffer.readBytes(dataLen);
	}
}
