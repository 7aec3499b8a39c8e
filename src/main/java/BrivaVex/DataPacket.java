package BrivaVex;

class DataPacket
{
  private int dataLength = 0;
  private int majorVersion = 0;
  private int minorVersion = 0;
  private int code = 0;
  private byte[] payload = null;

  public int getDataLength()
  {
    return this.dataLength;
  }

  public int getMajorVersion()
  {
    return this.majorVersion;
  }

  public int getMinorVersion()
  {
    return this.minorVersion;
  }

  public int getCode()
  {
    return this.code;
  }

  public byte[] getPayload()
  {
    return this.payload;
  }

  public void setMajorVersion(int majorVersion)
  {
    this.majorVersion = majorVersion;
  }

  public void setMinorVersion(int minorVersion)
  {
    this.minorVersion = minorVersion;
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
    bw.writeByte((byte)this.majorVersion);
    bw.writeByte((byte)this.minorVersion);
    bw.writeShort(this.code);

    if (this.payload != null) {
      bw.writeBytes(this.payload);
    }
    bw.putLength(0, this.payload == null ? 0 : this.payload.length);
    return bw.toByteArray();
  }

  public void fromBytes(byte[] buffer)
  {
    PacketBuffer br = new PacketBuffer(buffer);
    this.dataLength = br.readInt();
    this.majorVersion = (0xFF & br.readByte());
    this.minorVersion = (0xFF & br.readByte());
    this.code = br.readShort();
    this.payload = br.readBytes(this.dataLength);
  }
}
