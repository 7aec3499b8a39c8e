package BrivaVex;

/**
 * HTTP/3 GOAWAY frame (RFC 9114 section 7.2); its payload is the frame's data
 */
class Http3GoawayFrame extends BinaryPacket {
	public Http3GoawayFrame() {
		// GOAWAY has frame type 0x07 in RFC 9114.
		type = 7L;
	}
}
