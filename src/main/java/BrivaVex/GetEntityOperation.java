/*
 * Lists ads entities of one EntityType. Any type other than "accounts" is handed whole to
 * TwitterAdsEntityReader. For accounts, the query's criteria become request parameters.
 * Deleted-entity and cursor parameters are added when no id is filtered, and the accounts
 * endpoint's /json/data pages are fetched with this object as their listener.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The entity views (twitterAdGetEntity): the ad accounts themselves from /accounts (an id filter as
 * account_ids), every other EntityType under the account, as TwitterAdsEntityReader reads them.
 */
public class GetEntityOperation extends BaseTwitterQuery implements RequestListener, PageableRequest {

  public void execute(OperationContext context) throws DriverException {
    if (!"accounts".equalsIgnoreCase(context.getProperty("EntityType"))) {
      new TwitterAdsEntityReader().execute(context);
      return;
    }
    params = context;
    initialize();
    ResultRow row = params.getInputRow();
    SqlFilterConverter converter = new SqlFilterConverter();
    Hashtable filters = converter.buildFilterParams(query.getCriteria(), queryResult);
    Hashtable request = new Hashtable();
    for (Object key : filters.keySet()) {
      // Filter keys are taken as name[...], and only the part before '[' is kept: "name[op]" gives
      // "name".
      String name = ((String) key).substring(0, ((String) key).indexOf('['));
      String value = (String) filters.get(key);
      // An id filter is sent as account_ids, and a bracketed list such as ["1","2"] is sent as
      // 1,2.
      request.put(name.equalsIgnoreCase("id") ? "account_ids" : name, value.startsWith("[") ? value.substring(1, value.length() - 1).replace("\"", "") : value);
    }
    if (!converter.isIdFiltered()) {
      // Without a setting, includedeleted is sent as "false", always lower-cased.
      request.put("with_deleted", StringUtils.defaultIfEmpty(params.getProperty("includedeleted"), "false").toLowerCase());
      if (!StringUtils.isNullOrEmpty(params.getProperty("nextpagetoken"))) {
        request.put("cursor", params.getProperty("nextpagetoken"));
      }
    }
    // A criteria key spelled exactly "includedeleted" is dropped from the request.
    request.remove("includedeleted");
    HttpRequest httpRequest = new HttpRequest(row, HttpUtils.getRequestOptions(params));
    RequestWriter writer = new RequestWriter(httpRequest);
    fetchPagesWithFilter(fetchResponse(writer, httpRequest, row, "GET", "https://ads-api.x.com/" + adsApiVersion + "/accounts", request, null),
        "/json/data", writer.getResponseReader(), this);
  }

  public void addRow(OperationContext context) throws DriverException {
    context.pushRow();
  }

  public void processRows(ArrayList<ResultRow> rows) throws DriverException {
  }

  public String getName() {
    return "";
  }
}
