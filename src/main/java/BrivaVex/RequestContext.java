package BrivaVex;

/**
 * The HTTP exchange a request runs in, as far as the writers use it: the response status.
 */
public class RequestContext {

	public static class Response {
		private int status = 200;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}

	private final Response response = new Response();

	public Response getResponse() {
		return response;
	}
}
