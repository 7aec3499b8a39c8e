package BrivaVex;

/**
 * An HTTP/2 connection error with its error code (RFC 7540 section 7)
 */
class Http2Exception extends RuntimeException
{
	final int errorCode;

	public Http2Exception(int errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}
}
