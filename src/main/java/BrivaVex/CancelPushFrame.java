/*
 * HTTP/3 CANCEL_PUSH frame (type 3) whose payload is one variable-length integer: prepare encodes
 * pushId into the raw data, and onDataChanged decodes it back from data.
 */
package BrivaVex;

class CancelPushFrame extends BinaryPacket {
	private long pushId = -1;

	public CancelPushFrame() {
		super();
		this.type = 3L;
	}

	@Override
	protected void prepare() {
		QuicBuffer writer = new QuicBuffer();
		writer.writeVarInt(pushId);
		setRawData(writer.toByteArray());
	}

	@Override
	protected void onDataChanged() {
		QuicBuffer reader = new QuicBuffer(data);
		pushId = reader.readVarInt();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[Http3.CancelPush]");
		sb.append(" Length(" + data.length + ")");
		sb.append(", PushId(" + pushId + ")");
		return sb.toString();
	}
}
