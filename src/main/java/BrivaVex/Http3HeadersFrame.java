package BrivaVex;

/**
 * HTTP/3 HEADERS frame (RFC 9114 section 7.2); its payload is the frame's data
 */
class Http3HeadersFrame extends BinaryPacket {
	public Http3HeadersFrame() {
		// HEADERS has frame type 0x01 in RFC 9114.
		type = 1L;
	}
}
