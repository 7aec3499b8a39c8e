/*
 * Holds the payload of an HTTP/3 frame with type 0, exposing the raw bytes and a hex dump of them
 * for logging.
 */
package BrivaVex;

class Http3Data extends BinaryPacket {

	public Http3Data() {
		type = 0;
	}
	
	public byte[] getData() {
		return data;
	}

	public void setPayload(byte[] buffer) {
		setRawData(buffer);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("[Http3.Data]");
		builder.append(" Length(" + data.length + ")");
		builder.append(", Payload(" + ByteFormat.toHex(data) + ")");
		
		return builder.toString();
	}
}
