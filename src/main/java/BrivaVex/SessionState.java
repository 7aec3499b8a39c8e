/*
 * Holds per-session data in public fields: request and response header sets, cookies, start and
 * end times, byte counts, pending request and response vectors, a closed flag, a state number, and
 * read and write buffers.
 */
package BrivaVex;

import java.util.Vector;

class SessionState extends StateBase {

	public TokenInfo requestHeaders = new TokenInfo();
	public TokenInfo responseHeaders = new TokenInfo();
	public CookieStore cookies = new CookieStore();

	public long startTime = 0;
	public long endTime = 0;

	public long bytesRead = 0;
	public long bytesWritten = 0;

	public Vector pendingRequests = new Vector();
	public Vector pendingResponses = new Vector();

	public boolean closed = false;
	public int state = 0;

	public byte[] readBuffer = EMPTY_BYTES;
	public byte[] writeBuffer = EMPTY_BYTES;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
