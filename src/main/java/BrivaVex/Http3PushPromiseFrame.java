package BrivaVex;

/**
 * HTTP/3 PUSH_PROMISE frame (RFC 9114 section 7.2); its payload is the frame's data
 */
class Http3PushPromiseFrame extends BinaryPacket {
	public Http3PushPromiseFrame() {
		// PUSH_PROMISE has frame type 0x05 in RFC 9114.
		type = 5L;
	}
}
