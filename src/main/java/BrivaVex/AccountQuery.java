package BrivaVex;

/**
 * The ad accounts the credentials reach (all pages), pushed as rows with their fields (id, name, timezone, ...).
 */
public class AccountQuery extends BaseTwitterQuery implements RequestListener {

  public void execute(OperationContext context) throws DriverException {
    params = context;
    initialize();
    ResultRow row = params.getRow();
    String cursor = null;
    do {
      HttpRequest request = new HttpRequest(row, HttpUtils.getRequestOptions(params));
      RequestWriter writer = new RequestWriter(request);
      java.util.Hashtable query = new java.util.Hashtable();
      if (cursor != null) {
        query.put("cursor", cursor);
      }
      String body = fetchResponse(writer, request, row, "GET", "https://ads-api.x.com/" + adsApiVersion + "/accounts", query, null);
      fetchPages(body, "/json/data", writer.getResponseReader());
      Object next = JsonParser.select(JsonParser.read(body), "/json/next_cursor");
      cursor = next == null ? null : JsonParser.text(next);
    } while (cursor != null);
  }

  public String getName() {
    return "";
  }
}
