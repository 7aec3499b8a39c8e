/*
 * Runs an insert against the ads API for one account. When the target table has a source statement
 * (a temp table), that table's rows are turned into JSON batches and each batch is posted to the
 * batch endpoint, with output rows held in pendingRows for applyBatchResults. Otherwise the
 * inserted columns become path and query parameters of a single POST. An AdAudiences insert
 * without a temp table is always rejected. Responses go through fetchPagesWithFilter with this
 * executor passed as the listener.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AdsInsertExecutor extends BaseTwitterQuery implements RequestListener, PageableRequest {
	/**
	 * Output rows buffered by addRow in bulk mode and handed to applyBatchResults after each batch
	 * post.
	 */
	private Vector<ResultRow> pendingRows = new Vector<>();
	/**
	 * Set by execute before any response is read; decides whether addRow buffers rows or pushes
	 * them at once.
	 */
	private boolean useBulkSource;
	private ResultRow session;
	private String accountId;

	@Override
	public void execute(OperationContext parms) throws DriverException {
		this.params = parms;

		initialize();
		session = params.getOutputRow();
		accountId = TwitterAdsUtil.getAccountId(parms);
		StringUtils.copyAttributes(params.getInputRow(), session, false);

		ConnectionProperties connection = (ConnectionProperties) params.getObject("connection");
		AbstractDatabaseObject source = query.getTable().getSourceStatement();
		this.useBulkSource = source != null;

		// Rows coming from a temp table are sent through the batch endpoint
		if (useBulkSource) {
			String sourceName = source.getDisplayName();
			ApiConnection apiConnection = connection.getApiConnection();
			ApiRecord sourceRecord = null;
			try {
				sourceRecord = StringUtils.isNullOrEmpty(sourceName) ? null : apiConnection
						.findRecord(QueryNode.newBuilder(sourceName).build());
			} catch (Exception ex) {
				throw SqlExceptions.wrap(ex);
			}

			ArrayList<String> batches = TwitterAdsUtil.buildJsonRequests(apiConnection, sourceRecord,
					new BatchContext(sourceRecord, query, connection), "Create",
					Math.min(10, connection.getInt("BatchSize", 10)));
			for (String batch : batches) {
				postBatch(apiConnection, batch);
			}

			// Returns so the single-request path below does not also run for bulk inserts.
			return;
		} else if (StringUtils.equalsIgnoreCase(query.getTable().getDisplayName(), "AdAudiences")) {
			for (Row row : query.getColumns().toList()) {
				if (StringUtils.equalsIgnoreCase(row.getName(), "Segments")) {
					// A Segments column gets its own message; any other AdAudiences insert falls
					// through to the generic error below.
					throw ErrorFactory.create(393218,
							"The Segments column must be provided as part of a bulk insert statement using a temp table.");
				}
			}

			throw ErrorFactory.create(393218,
					"Error due to missing required columns needed to process the insert. Please refer to the documentation for the available methods.");
		}

		SqlFilterConverter converter = new SqlFilterConverter();
		Hashtable constraints = new Hashtable();
		List columns = converter.getResultColumns(query.getColumns(), queryResult);

		// Builds the base URL from the API version, the account and the path that the InsertUrl
		// property and the columns yield; the query string is appended on the next line.
		String url = "https://ads-api.x.com/" + adsApiVersion + "/accounts/" + accountId + "/"
				+ HttpUtils.buildPath(columns, params.getProperty("InsertUrl"), connection);
		String fullUrl = url + HttpUtils.buildQueryString(columns, true);
		HttpRequest request = new HttpRequest(session, HttpUtils.getRequestOptions(params));
		RequestWriter writer = new RequestWriter(request);
		String reader = this.fetchResponse(writer, request, session, "POST", fullUrl, constraints, null);
		fetchPagesWithFilter(reader, "/json/data", writer.getFilter(), this);
	}

	@Override
	public void addRow(OperationContext parms) throws DriverException {
		if (useBulkSource)
			pendingRows.add(parms.getOutputRow());
		else {
			// In the single-request path each row the response yields counts as one affected row.
			parms.getOutputRow().setValue("@affectedrows", "1");
			parms.pushRow();
		}
	}

	private void postBatch(ApiConnection connection, String batch) throws DriverException {
		String url = "https://ads-api.x.com/" + adsApiVersion + "/batch/accounts/" + accountId + "/"
				+ params.getProperty("InsertUrl");
		HttpRequest request = new HttpRequest(session, HttpUtils.getRequestOptions(params));
		RequestWriter writer = new RequestWriter(request);
		String reader = this.fetchResponse(writer, request, session, "POST", url, null, batch);
		fetchPagesWithFilter(reader, "/json/data", writer.getFilter(), this);
		HttpUtils.applyBatchResults(null, connection, pendingRows);
	}

	@Override
	public void processRows(ArrayList<ResultRow> rows) throws DriverException {
	}

	@Override
	public String getName() {
		return "";
	}
}
