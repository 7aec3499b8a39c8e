package BrivaVex;

/**
 * Writes one request and keeps the format of its response (JSON unless the response says XML),
 * which the readers of the response are given.
 */
public class RequestWriter {

  private HttpRequest request;
  private String responseFormat = "JSON";

  public RequestWriter(HttpRequest request) {
    this.request = request;
  }

  public HttpRequest getRequest() {
    return request;
  }

  public void setResponseFormat(String format) {
    this.responseFormat = format;
  }

  public String getResponseReader() {
    return responseFormat;
  }

  public String getFilter() {
    return getResponseReader();
  }

  public String getResponseParser() {
    return getResponseReader();
  }

  public String getResponseHandler() {
    return getResponseReader();
  }

  public String getResponseHeaders() {
    return getResponseReader();
  }
}
