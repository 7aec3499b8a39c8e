/*
 * Sends user identifiers for one custom audience as a JSON POST to the ads API's
 * custom_audiences/{id}/users endpoint. execute reads the account, audience, operation type and
 * date properties. It then builds either one user entry from the input row or, when a CSV path is
 * given, batches of users from the file's rows. sendPayload posts the shared payload builder and
 * hands the response to the paging helper with this object as listener, so addRow turns each
 * response into a summary output row. The payload, the CSV flag and the account and audience ids
 * are fields shared across these calls, and execute sets them before any request is sent.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Hashtable;

public class AudienceUserUploader extends BaseTwitterQuery implements RequestListener, PageableRequest {
    /**
     * Set once a CSV path is given. Output rows are then pushed once per batch in processCsvFile,
     * not per response in addRow or in the error path.
     */
    private boolean usingCsvFile = false;
    private String accountId;
    private String audienceId;
    private String operationType;
    /**
     * One builder is reused for every request and cleared after each CSV batch, so user entries
     * never carry into the next batch.
     */
    private JsonBuilder payload = new JsonBuilder();
    private ResultRow settings;
    private boolean allSucceeded = false;
    private OperationContext connection;

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void execute(OperationContext connectionInfo) throws DriverException {
        // The local connection field and the inherited params refer to the same context, and
        // initialize runs before the settings row is taken.
        this.connection = this.params = connectionInfo;
        initialize();
        this.settings = this.connection.getInputRow();
        SettingsUtil.copySettings(this.connection.getInputRow(), this.settings, false);
        this.accountId = TwitterAdsUtil.getAccountId(connection);
        this.audienceId = connection.getProperty("AudienceID");
        this.operationType = connection.getProperty("operationType");
        String csvFilePath = connection.getProperty("csvFilePath");
        String url = "https://ads-api.x.com/" + this.adsApiVersion + "/accounts/" + this.accountId + "/custom_audiences/" + this.audienceId + "/users";
        this.settings.setValue("HandleServerSideErrors", "false");
        // A non-empty csvFilePath takes precedence: each CSV row then supplies one user, and the
        // input row's user columns are not used.
        if (!SettingsUtil.isNullOrEmpty(csvFilePath)) {
            this.usingCsvFile = true;
            processCsvFile(csvFilePath, url);
        } else {
            // Single-user mode writes the input row's identifiers at users[0].
            fillPayload(this.payload, this.operationType, connection.getProperty("effectiveAt"), connection.getProperty("expiresAt"), this.settings, 0);
            sendPayload(url);
        }
    }

    /**
     * Writes one user into users[index] of the first JSON element; operation_type and both dates
     * are written again with every user, at the same paths.
     */
    private void fillPayload(JsonBuilder json, String operationType, String effectiveAt, String expiresAt, ResultRow row, int index) throws DriverException {
        // Non-empty dates are parsed and rewritten in the yyyy-MM-dd'T'HH:mm:ssZ form with a
        // numeric zone offset; empty or null ones are passed on unchanged.
        if (!SettingsUtil.isNullOrEmpty(effectiveAt)) {
            effectiveAt = DateFormatter.parse(effectiveAt).format("yyyy-MM-dd'T'HH:mm:ssZ");
        }
        if (!SettingsUtil.isNullOrEmpty(expiresAt)) {
            expiresAt = DateFormatter.parse(expiresAt).format("yyyy-MM-dd'T'HH:mm:ssZ");
        }
        TwitterAdsUtil.addParam(json, "operation_type", operationType, "/json[0]", false);
        TwitterAdsUtil.addParam(json, "effective_at", effectiveAt, "/json[0]/params", false);
        TwitterAdsUtil.addParam(json, "expires_at", expiresAt, "/json[0]/params", false);
        TwitterAdsUtil.addParam(json, "email[0]", row.getValue("userEmail"), "/json[0]/params/users[" + index + "]", true);
        TwitterAdsUtil.addParam(json, "partner_user_id[0]", row.getValue("partnerID"), "/json[0]/params/users[" + index + "]", false);
        TwitterAdsUtil.addParam(json, "handle[0]", row.getValue("userHandle"), "/json[0]/params/users[" + index + "]", true);
        TwitterAdsUtil.addParam(json, "twitter_id[0]", row.getValue("usertwitterId"), "/json[0]/params/users[" + index + "]", true);
        TwitterAdsUtil.addParam(json, "device_id[0]", row.getValue("userdeviceId"), "/json[0]/params/users[" + index + "]", true);
    }

    private void processCsvFile(String filePath, String url) throws DriverException {
        String csvContent = FileUtil.readFile(this.connection, filePath, 2);
        RowCollector csvDelivery = new RowCollector(this.connection);
        CsvParser csvParser = new CsvParser(csvDelivery);
        try {
            csvParser.setInput(csvContent);
            csvParser.parse();
        } catch (Exception e) {
            throw SqlExceptions.wrap(e);
        }
        // The collector holds every parsed row in memory before the first batch is built.
        ArrayList rows = csvDelivery.getRows();
        int index = 0;
        int processed = 0;
        for (ResultRow row : (ArrayList<ResultRow>) rows) {
            fillPayload(this.payload, this.operationType, connection.getProperty( "effectiveAt"), connection.getProperty( "expiresAt"), row, index);
            processed++;
            index++;
            // send a batch every 2500 users and after the last row
            if (processed == rows.size() || index == 2500) {
                sendPayload(url);
                // index restarts so the next batch fills users[0] upward in the cleared payload,
                // and one output row is pushed per batch.
                index = 0;
                this.payload.clear();
                connection.pushRow();
            }
        }
    }

    @Override
    public void addRow(OperationContext connectionInfo) throws DriverException {
        // Success is true only when success_count equals total_count in the response row;
        // otherwise UsersAffected reports 0, even if some users were accepted.
        String successCount = connectionInfo.getOutputRow().getValue("success_count");
        this.allSucceeded = SettingsUtil.areEqual(successCount, connectionInfo.getOutputRow().getValue("total_count"));
        // The response fields are removed so only the summary columns set below reach the output.
        connectionInfo.getOutputRow().remove("*");
        connectionInfo.setOutputValue("Success", this.allSucceeded + "");
        connectionInfo.setOutputValue("AudienceID", this.audienceId);
        connectionInfo.setOutputValue("AccountID", this.accountId);
        connectionInfo.setOutputValue("UsersAffected", this.allSucceeded ? successCount : "0");
        // In CSV mode the row is pushed by processCsvFile after the batch, not here.
        if (!this.usingCsvFile) {
            connectionInfo.pushRow();
        }
    }

    @Override
    public void processRows(ArrayList<ResultRow> rows) throws DriverException {

    }

    private void sendPayload(String url) throws DriverException {
        try {
            HttpRequest httpRequest = new HttpRequest(this.settings, HttpUtils.getHttpSettings(this.connection));
            RequestWriter requestWriter = new RequestWriter(httpRequest);
            // The POST body is the payload's JSON text; the response is paged under /json/data
            // with this object as listener, which is how addRow receives the result.
            fetchPagesWithFilter(fetchResponse(requestWriter, httpRequest, this.settings, "POST", url, new Hashtable(), this.payload.toString()), "/json/data", requestWriter.getResponseHeaders(), this);
        } catch (Exception e) {
            this.connection.setOutputValue("AccountId", this.accountId);
            this.connection.setOutputValue("AudienceId", this.audienceId);
            this.connection.setOutputValue("UsersAffected", "0");
            this.connection.setOutputValue("Success", "false");
            this.connection.setOutputValue("ErrorMessage", SettingsUtil.getErrorMessage(e));
            if (!this.usingCsvFile) {
                this.connection.pushRow();
            }
        }
    }
}
