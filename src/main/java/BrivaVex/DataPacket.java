/*
 * Represents one framed message and converts it to and from bytes. The frame is a length field,
 * one byte each for the frame type and flags, a short code, then the payload. toBytes writes a
 * zero length first and fills it in with the payload length afterwards, and fromBytes reads the
 * fields back in the same order.
 */
package BrivaVex;

class DataPacket
{
  private int dataLength = 0;
  private int frameType = 0;
  private int frameFlags = 0;
  private int code = 0;
  private byte[] payload = null;

  public int getDataLength()
  {
    return this.dataLength;
  }

  public int getFrameType()
  {
    return this.frameType;
  }

  public int getFrameFlags()
  {
    return this.frameFlags;
  }

  public int getCode()
  {
    return this.code;
  }

  public byte[] getPayload()
  {
    return this.payload;
  }

  public void setFrameType(int frameType)
  {
    this.frameType = frameType;
  }

  public void setFrameFlags(int frameFlags)
  {
    this.frameFlags = frameFlags;
  }

  public void setCode(int code)
  {
    this.code = code;
  }

  public void setPayload(byte[] payload)
  {
    this.payload = payload;
  }

  public byte[] toBytes()
  {
    PacketBuffer bw = new PacketBuffer();
    bw.writeInt(0);
    // Type and flags are cut to their low 8 bits when written.
    bw.writeByte((byte)this.frameType);
    bw.writeByte((byte)this.frameFlags);
    bw.writeShort(this.code);

    if (this.payload != null) {
      bw.writeBytes(this.payload);
    }
    // Fills the placeholder at offset 0 with the payload length only, not the header size; a null
    // payload gives 0.
    bw.putLength(0, this.payload == null ? 0 : this.payload.length);
    return bw.toByteArray();
  }

  public void fromBytes(byte[] buffer)
  {
    PacketBuffer br = new PacketBuffer(buffer);
    this.dataLength = br.readInt();
    // Masking with 0xFF restores values 0 to 255. Example: 200 is written as byte -56 and reads
    // back as 200.
    this.frameType = (0xFF & br.readByte());
    this.frameFlags = (0xFF & br.readByte());
    this.code = br.readShort();
    // Exactly dataLength payload bytes are read, taken from the length field.
    this.payload = br.readBytes(this.dataLength);
  }
}
