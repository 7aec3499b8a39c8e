/*
 * Deletes rows through the Twitter Ads API in one of two ways, chosen by whether the query source
 * carries a command. In batch mode, JSON batch requests of at most ten items are posted, and rows
 * reaching addRow are queued so their results can be applied. Otherwise one DELETE request is
 * built from the query's filter criteria, and each returned row is pushed with an affected-row
 * count of 1. This object is passed as the listener for every response page.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DeleteOperation extends BaseTwitterQuery implements RequestListener, PageableRequest
{
  private String accountId;
  private ResultRow requestContext;
  private Vector<ResultRow> pendingRows = new Vector<ResultRow>();
  private boolean batchMode;

  @Override
  public void execute(OperationContext ctx) throws DriverException
  {
    this.params = ctx;
    initialize();
    requestContext = params.createRow();
    accountId = TwitterAdsUtil.getAccountId(params);
    StringUtils.copyValues(params.getInputRow(), requestContext, false);
    ConnectionProperties conn = (ConnectionProperties)params.getObject("connection");
    AbstractDatabaseObject command = query.getSource().getCommand();
    // Batch mode is on whenever the query source carries a command; addRow reads the same flag.
    batchMode = command != null;
    if (batchMode)
    {
      String tableName = command.getDisplayName();
      ApiConnection apiConn = conn.getApi();
      ApiRecord apiTemplate;
      try
      {
        // An empty display name leaves the template null instead of looking up a record.
        apiTemplate = StringUtils.isNullOrEmpty(tableName)? null : apiConn.findRecord(QueryNode.newBuilder(tableName).build());
      }
      catch (Exception e)
      {
        throw SqlExceptions.wrap(e);
      }
      BatchContext batchCtx = new BatchContext(apiTemplate, query, conn);
      // Batch size is capped at 10: BatchSize 50 gives 10, BatchSize 4 gives 4, and an unset value
      // gives 10.
      int limit = Math.min(10, conn.getInt("BatchSize", 10));
      for (String batchJson : TwitterAdsUtil.buildJsonRequests(apiConn, apiTemplate, batchCtx, "Delete", limit))
      {
        postBatch(apiConn, batchJson);
      }
      return;
    }
    SqlFilterConverter fc = new SqlFilterConverter();
    Hashtable requestParams = new Hashtable();
    // Filter criteria become hashed request parameters that fill the DeleteUrl path template.
    List queryParams = TwitterAdsUtil.hashParams(TwitterAdsUtil.toRequestParams(fc.buildFilterParams(query.getCriteria(), queryResult)));
    String url = "https://ads-api.x.com/" + adsApiVersion + "/accounts/" + accountId + "/" + HttpUtils.buildPath(queryParams, this.params.getProperty("DeleteUrl"), conn);
    HttpRequest httpRequest = new HttpRequest(requestContext, HttpUtils.getOptions(this.params));
    RequestWriter writer = new RequestWriter(httpRequest);
    String rowPath = "/json/data";
    // Response rows are read from /json/data, with this object as the listener.
    fetchPagesWithFilter(fetchResponse(writer, httpRequest, requestContext, "DELETE", url, requestParams, null), rowPath, writer.getResponseHandler(), this);
  }

  @Override
  public void addRow(OperationContext ctx) throws DriverException
  {
    // In batch mode rows are held in pendingRows so postBatch can apply the batch results to them.
    if (batchMode)
    {
      pendingRows.add(ctx.getInputRow());
    }
    else
    {
      ResultRow row = ctx.getInputRow();
      // Outside batch mode each returned row counts as one deleted row.
      row.setValue("@affectedrows", "1");
      ctx.pushRow();
    }
  }

  private void postBatch(ApiConnection apiConn, String batchJson) throws DriverException
  {
    // Batch requests go to the batch path built from the InsertUrl property; they are posted with
    // the JSON body and no query parameters.
    String url = "https://ads-api.x.com/" + adsApiVersion + "/batch/accounts/" + accountId + "/" + this.params.getProperty("InsertUrl");
    HttpRequest httpRequest = new HttpRequest(requestContext, HttpUtils.getOptions(this.params));
    RequestWriter writer = new RequestWriter(httpRequest);
    String rowPath = "/json/data";
    fetchPagesWithFilter(fetchResponse(writer, httpRequest, requestContext, "POST", url, null, batchJson), rowPath, writer.getResponseHandler(), this);
    // Results are applied to all rows queued in pendingRows so far.
    HttpUtils.applyResults(null, apiConn, pendingRows);
  }

  @Override
  public void processRows(ArrayList<ResultRow> rows) throws DriverException
  {
  }

  @Override
  public String getName()
  {
    return "";
  }
}
