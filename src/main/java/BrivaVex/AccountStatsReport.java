/*
 * Fetches metrics for one ad account and turns each entity's time series into one row per
 * interval. execute reads the Entity, Granularity, Placement and time parameters into a GET to the
 * account's stats endpoint, records the account id, granularity and parsed times in fields, and
 * pages through /json/data with itself as the listener. For each entity, paging calls addRow,
 * which reads those fields and the mapped series length to write and push one row per interval.
 * execute must run before addRow.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * AdStats: the metrics of the entities (Entity, EntityId) between StartTime and EndTime, one row for each
 * entity and interval of the Granularity (DAY, HOUR, or one TOTAL) at the Placement.
 */
public class AccountStatsReport extends BaseTwitterQuery implements RequestListener, PageableRequest {

  static final String METRIC_GROUPS = "ENGAGEMENT,BILLING,VIDEO,MEDIA,WEB_CONVERSION,MOBILE_CONVERSION,LIFE_TIME_VALUE_MOBILE_CONVERSION";

  private String accountId;
  private String granularity;
  private DateFormatter start;
  private DateFormatter end;

  public void execute(OperationContext context) throws DriverException {
    params = context;
    initialize();
    accountId = TwitterAdsUtil.getAccountId(params);
    granularity = StringUtils.defaultIfEmpty(getParameter("Granularity"), "DAY").toUpperCase();
    Hashtable request = new Hashtable();
    request.put("entity", StringUtils.nullToEmpty(getParameter("Entity")).toUpperCase());
    request.put("entity_ids", StringUtils.nullToEmpty(params.getProperty("entityId")));
    request.put("granularity", granularity);
    request.put("placement", StringUtils.defaultIfEmpty(getParameter("Placement"), "ALL_ON_TWITTER"));
    request.put("metric_groups", METRIC_GROUPS);
    // Each time that is given is sent as ISO-8601 with its offset and kept for the interval
    // columns; a missing one is left out of the request.
    for (String name : new String[] { "StartTime", "EndTime" }) {
      String value = getParameter(name);
      if (!StringUtils.isEmpty(value)) {
        DateFormatter time = DateFormatter.parse(value);
        request.put(name.equals("StartTime") ? "start_time" : "end_time", time.format("yyyy-MM-dd'T'HH:mm:ssXXX"));
        if (name.equals("StartTime")) {
          start = time;
        } else {
          end = time;
        }
      }
    }
    ResultRow row = params.getInputRow();
    HttpRequest httpRequest = new HttpRequest(row, HttpUtils.getRequestOptions(params));
    RequestWriter writer = new RequestWriter(httpRequest);
    Hashtable scope = new Hashtable();
    // Maps the response's series length to the name addRow reads from getMappedValues.
    scope.put("/json/time_series_length", "time_series_length");
    fetchPagesWithMap(fetchResponse(writer, httpRequest, row, "GET", "https://ads-api.x.com/" + adsApiVersion + "/stats/accounts/" + accountId, request, null),
        "/json/data", writer.getResponseReader(), this, scope);
  }

  /** Splits an entity's time series into a row for each interval. */
  public void addRow(OperationContext context) throws DriverException {
    ResultRow entity = ResultRow.copyOf(context.getInputRow(), true);
    // At least one interval, one when the length is missing.
    int intervals = Math.max(1, StringUtils.toInt(context.getMappedValues().get("time_series_length"), 1));
    for (int i = 0; i < intervals; i++) {
      for (String name : entity.getNames()) {
        if (name.startsWith("id_data_metrics_")) {
          // A metric with one value per interval gives row i its i-th value; any other count
          // repeats value 0. With a length of 3, a three-value metric fills rows 0, 1 and 2 in
          // turn.
          context.setOutputValue(name, entity.getValue(name, entity.getCount(name) == intervals ? i : 0));
        }
      }
      context.setOutputValue("id", entity.get("id"));
      context.setOutputValue("accountid", accountId);
      context.setOutputValue("entity", StringUtils.nullToEmpty(getParameter("Entity")).toUpperCase());
      context.setOutputValue("granularity", granularity);
      context.setOutputValue("placement", StringUtils.defaultIfEmpty(getParameter("Placement"), "ALL_ON_TWITTER"));
      // Interval columns appear only when both StartTime and EndTime were given.
      if (start != null && end != null) {
        context.setOutputValue("starttime", start.toString());
        context.setOutputValue("endtime", end.toString());
        // Parsed again from start's text so that the in-place addDays below works on a separate
        // value.
        DateFormatter from = DateFormatter.parse(start.toString());
        DateFormatter to = end;
        // HOUR: interval 2 runs from start plus two hours to plus three; DAY steps days the same
        // way; any other granularity, such as TOTAL, spans start to end.
        if (granularity.equals("HOUR")) {
          from = from.plusHours(i);
          to = from.plusHours(1);
        } else if (granularity.equals("DAY")) {
          from.addDays(i);
          to = DateFormatter.parse(from.toString());
          to.addDays(1);
        }
        context.setOutputValue("intervalstarttime", from.toString());
        context.setOutputValue("intervalendtime", to.toString());
      }
      context.pushRow();
    }
  }

  public void processRows(ArrayList<ResultRow> rows) throws DriverException {
  }

  public String getName() {
    return "";
  }
}
