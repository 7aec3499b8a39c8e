package BrivaVex;

/**
 * A packet carrying a single int value.
 */
class CountedRecord extends DataPacket {
    private int value = 0;

    /**
     * Sets the value.
     *
     * @param value the value to set
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Gets the value.
     *
     * @return the value of this record
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Creates the counted record packet.
     */
    @Override
    public byte[] toBytes() {
        PacketBuffer sw = new PacketBuffer();
        sw.writeInt(this.value);

        // The frame type and payload are set before super.toBytes(), so the returned bytes carry
        // them. The payload holds one int.
        setFrameType(8);
        setPayload(sw.toByteArray());
        return super.toBytes();
    }

    /**
     * Parses the counted record.
     */
    @Override
    public void fromBytes(byte[] data) {
        // The base class parses first, so getPayload() returns this packet's payload.
        super.fromBytes(data);

        PacketBuffer sr = new PacketBuffer(getPayload());
        this.value = sr.readInt();
    }
}
