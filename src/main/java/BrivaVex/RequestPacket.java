/*
 * Data packet whose payload is a single int type. toBytes writes the type into the payload, sets
 * frame type 3 and leaves the framing to the superclass. fromBytes reverses this by parsing the
 * frame first and then reading the int back.
 */
package BrivaVex;

class RequestPacket extends DataPacket {
  private int type = 0;

  public void setType(int type) {
    this.type = type;
  }

  public int getType() {
    return this.type;
  }

  @Override
  public byte[] toBytes() {
    PacketBuffer writer = new PacketBuffer();

    writer.writeInt(this.type);

    setFrameType(3);
    setPayload(writer.toByteArray());

    return super.toBytes();
  }

  @Override
  public void fromBytes(byte[] buff) {
    super.fromBytes(buff);

    PacketBuffer reader = new PacketBuffer(getPayload());

    type = reader.readInt();
  }
}
