package BrivaVex;

/**
 * HTTP/3 MAX_PUSH_ID frame (RFC 9114 section 7.2); its payload is the frame's data
 */
class Http3MaxPushIdFrame extends BinaryPacket {
	public Http3MaxPushIdFrame() {
		// MAX_PUSH_ID has frame type 0x0d in RFC 9114.
		type = 13L;
	}
}
