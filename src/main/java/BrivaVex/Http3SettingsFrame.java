package BrivaVex;

/**
 * HTTP/3 SETTINGS frame (RFC 9114 section 7.2); its payload is the frame's data
 */
class Http3SettingsFrame extends BinaryPacket {
	public Http3SettingsFrame() {
		// SETTINGS has frame type 0x04 in RFC 9114.
		type = 4L;
	}
}
