/*
 * Frames binary packets as a var-long type code, a var-long payload length and the payload bytes.
 * Writing runs the prepare hook first so subclasses can fill the payload. Reading picks a subclass
 * by type code and hands it a copy of the payload through setData, which calls onDataChanged only
 * for non-empty payloads. It then drops the consumed bytes from the buffer, and frames with
 * unknown type codes are skipped.
 */
package BrivaVex;

class BinaryPacket {
    protected long type = 0;
    protected byte[] data = Constants.EMPTY_BYTE_ARRAY;

    public long getType() {
        return type;
    }

    public void write(PacketBuffer buffer) {
        // The hook runs before the length is taken, so whatever payload it sets is what gets
        // written.
        prepare();
        buffer.writeVarLong(type);
        buffer.writeVarLong(data.length);
        buffer.writeBytes(data);
    }

    public void setData(byte[] rawData) {
        data = ByteUtils.copy(rawData);
        if (data.length > 0) {
            onDataChanged();
        }
    }

    protected void prepare() {
    }

    protected void onDataChanged() {
    }

    protected void setRawData(byte[] raw) {
        if (raw == null) {
            data = Constants.EMPTY_BYTE_ARRAY;
        }
        data = ByteUtils.copy(raw);
    }

    public static BinaryPacket readPacket(PacketBuffer buffer) {
        // Prepare length variables.
        int oType = -1;
        int oLen = -1;
        int startPos = buffer.getPosition();
        BinaryPacket packet = null;

        // Avoid reading underflow.
        if (buffer.size() < 2) {
            return null;
        }

        // Try to parse data in buffer.
        try {
            oType = (int) buffer.readVarLong();
            oLen = (int) buffer.readVarLong();
        } catch (Exception ex) {
            // If either var-long cannot be read, the position returns to where this call started,
            // so a later call can retry once more bytes arrive.
            buffer.setPosition(startPos);
            return null;
        }

        // Avoid reading underflow.
        // Check data is enough or not.
        if (buffer.remaining() < oLen) {
            // Example: a type 4 header with length 6 but only 3 bytes left gives null and rewinds,
            // leaving the partial frame in the buffer.
            buffer.setPosition(startPos);
            return null;
        }

        // Construct dataframe based on opcode.
        switch (oType) {
            case 0: // DATA
                packet = new Http3Data();
                break;

            case 1: // HEADERS
                packet = new Http3HeadersFrame();
                break;

            case 3: // CANCEL_PUSH
                packet = new CancelPushFrame();
                break;

            case 4: // SETTINGS
                packet = new Http3SettingsFrame();
                break;

            case 5: // PUSH_PROMISE
                packet = new Http3PushPromiseFrame();
                break;

            case 7: // GOAWAY
                packet = new Http3GoawayFrame();
                break;

            case 13: // MAX_PUSH_ID
                packet = new Http3MaxPushIdFrame();
                break;

            default:
                // skip unknown frame
                if (oLen > 0) {
                    // The unknown payload is read and discarded, the consumed prefix is removed,
                    // and the next frame is parsed by a recursive call.
                    buffer.readBytes(oLen);
                }
                buffer.delete(0, buffer.getPosition());
                buffer.rewind();
                return readPacket(buffer);
        }

        // Set data from buffer.
        packet.setData(buffer.readBytes(oLen));

        // Removing everything up to the current position and rewinding leaves the buffer starting
        // at the next unread frame.
        buffer.delete(0, buffer.getPosition());
        buffer.rewind();

        return packet;
    }
}
