/*
 * Updates audiences in batches of at most 10 rows. execute takes the rows from the #TEMP table
 * named after FROM, or else builds one row from the SET values and the WHERE Id. It posts each
 * batch, and paging hands every returned row to addRow. addRow keeps a copy in results, which
 * execute then passes to applyBatchResults.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Vector;

/**
 * UPDATE of AdAudiences through the batch endpoint: the rows of a temporary table (UPDATE t (...) = SELECT ...
 * FROM t#TEMP), or the SET values of the row the WHERE names by Id; each updated row counts.
 */
public class AdsBatchWriter extends BaseTwitterQuery implements RequestListener, PageableRequest {

  private Vector<ResultRow> results = new Vector<ResultRow>();

  public void execute(OperationContext context) throws DriverException {
    params = context;
    initialize();
    ResultRow settings = params.getInputRow();
    String accountId = TwitterAdsUtil.getAccountId(params);
    ConnectionProperties connection = (ConnectionProperties) params.getObject("connection");
    ApiConnection api = connection.getApiConnection();
    AbstractDatabaseObject source = query.getTable().getSourceStatement();
    ApiRecord record;
    if (source != null) {
      record = api.findRecord(QueryNode.newBuilder(source.getDisplayName()).build());
    } else {
      ResultRow values = new ResultRow();
      for (Row r : query.getStatement().createColumnList()) {
        values.set(r.getName(), ClientQueryProcessor.valueOf(r.getValue()));
      }
      values.set("Id", getParameter("Id"));
      record = new ApiRecord();
      record.addRow(values);
    }
    for (String batch : TwitterAdsUtil.buildJsonRequests(api, record, new BatchContext(record, query, connection), "Update",
        Math.min(10, connection.getInt("BatchSize", 10)))) {
      HttpRequest request = new HttpRequest(settings, HttpUtils.getRequestOptions(params));
      RequestWriter writer = new RequestWriter(request);
      String url = "https://ads-api.x.com/" + adsApiVersion + "/batch/accounts/" + accountId + "/" + params.getProperty("InsertUrl");
      fetchPagesWithFilter(fetchResponse(writer, request, settings, "POST", url, null, batch), "/json/data", writer.getFilter(), this);
    }
    HttpUtils.applyBatchResults(null, api, results);
  }

  public void addRow(OperationContext context) throws DriverException {
    // The copy feeds applyBatchResults, and each returned row counts as one affected row.
    results.add(ResultRow.copyOf(context.getInputRow(), true));
    context.getInputRow().setValue("@affectedrows", "1");
    context.pushRow();
  }

  public void processRows(ArrayList<ResultRow> rows) throws DriverException {
  }

  public String getName() {
    return "";
  }
}
