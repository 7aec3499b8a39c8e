package BrivaVex;

import java.util.Hashtable;

/**
 * Sys_Connect: checks the credentials with a request for one ad account; fails with the API's error.
 */
public class TestConnectionOperation extends BaseTwitterQuery implements RequestListener {

  public void execute(OperationContext context) throws DriverException {
    // params is set first because the request options below are built from it.
    params = context;
    initialize();
    ResultRow row = params.getInputRow();
    HttpRequest request = new HttpRequest(row, HttpUtils.getRequestOptions(params));
    RequestWriter writer = new RequestWriter(request);
    Hashtable parameters = new Hashtable();
    // One account is enough to test the credentials, and a count of 1 keeps the response small.
    parameters.put("count", "1");
    requireSuccess(writer.getResponseReader(), fetchResponse(writer, request, row, "GET", "https://ads-api.x.com/" + adsApiVersion + "/accounts", parameters, null));
  }

  public String getName() {
    return "";
  }
}
