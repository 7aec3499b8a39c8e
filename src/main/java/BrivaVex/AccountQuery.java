package BrivaVex;

/**
 * The ad accounts the credentials reach (the first page, which holds the first account), pushed as rows
 * with their fields (id, name, timezone, ...).
 */
public class AccountQuery extends BaseTwitterQuery implements RequestListener {

  public void execute(OperationContext context) throws DriverException {
    params = context;
    initialize();
    ResultRow row = params.getInputRow();
    HttpRequest request = new HttpRequest(row, HttpUtils.getRequestOptions(params));
    RequestWriter writer = new RequestWriter(request);
    // Each element under /json/data becomes a row; the accounts URL is sent with no query
    // parameters and no body.
    fetchPages(fetchResponse(writer, request, row, "GET", "https://ads-api.x.com/" + adsApiVersion + "/accounts", null, null),
        "/json/data", writer.getResponseReader());
  }

  public String getName() {
    return "";
  }
}
