/*
 * Reads ads entities for one account. It builds the request path from the EntityType list and from
 * filter parameters derived from the query criteria, sends a GET, and pages through the /json/data
 * part of each response. Each row is stamped with the account id before it is pushed.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class TwitterAdsEntityReader extends BaseTwitterQuery implements RequestListener, PageableRequest {

    private String accountId;

    @Override
    public void execute(OperationContext context) throws DriverException {
        // The context is stored before fetchEntities runs, because the fetch reads its properties
        // and input through params.
        params = context;
        fetchEntities(params.getInputRow());
    }

    private void fetchEntities(ResultRow row) throws DriverException {
        initialize();
        SqlFilterConverter filterConverter = new SqlFilterConverter();
        accountId = TwitterAdsUtil.getAccountId(params);
        String es = params.getProperty("EntityType");
        // EntityType may list several types separated by '|'.
        String[] entityTypes = StringUtils.split(es, "|");

        Hashtable urlAndJSONData = new Hashtable();
        Hashtable filters = filterConverter.buildFilterParams(query.getCriteria(), queryResult);
        List filterParams = buildParams(filters);
        String tempUrl = HttpUtils.buildEntityPath(filterParams, entityTypes, true, true,
                (ConnectionProperties) params.getObject("connection"));
        String dataUrl = "https://ads-api.x.com/" + adsApiVersion + "/accounts/" + accountId + "/" + tempUrl;
        String tempUrlAndJSONData = dataUrl + HttpUtils.buildQueryString(filterParams, true);

        // specify include deleted
        if (!filterConverter.isIdFiltered() && !es.equalsIgnoreCase("active_entities")) {
            urlAndJSONData.put("with_deleted", StringUtils.defaultIfEmpty(params.getProperty("includedeleted"), "false").toLowerCase());
            if (!StringUtils.isNullOrEmpty(params.getProperty("nextpagetoken"))) {
                urlAndJSONData.put("cursor", params.getProperty("nextpagetoken"));
            }
        }
        HttpRequest httpRequest = new HttpRequest(row, HttpUtils.getRequestOptions(params));
        RequestWriter requestWriter = new RequestWriter(httpRequest);
        fetchPagesWithFilter(
                fetchResponse(requestWriter, httpRequest, row, "GET", tempUrlAndJSONData, urlAndJSONData, null),
                "/json/data", requestWriter.getResponseReader(), this);
    }

    private List<NameValuePair> buildParams(Hashtable filterParams) {
        List resultList = new ArrayList();
        Enumeration entries = filterParams.keys();
        while (entries.hasMoreElements()) {
            String curkey = (String) entries.nextElement();
            String curValue = (String) filterParams.get(curkey);
            // Each key must have the form name[OPERATOR]; for example, the key id[IN] gives name
            // id and operator IN.
            String realKey = curkey.substring(0, curkey.indexOf('['));
            String operator = curkey.substring(curkey.indexOf('[') + 1, curkey.indexOf(']'));
            if (StringUtils.equalsIgnoreCase(operator, "IN") && StringUtils.equalsIgnoreCase(realKey, "ID")) {
                realKey = TwitterAdsUtil.idsParameter(params.getProperty("EntityType"));
                // For an id IN filter the first and last characters are dropped and the quotes
                // removed, so a value like ("a","b") becomes a,b under the entity-specific ids
                // parameter name.
                curValue = StringUtils.replace(curValue.substring(1, curValue.length() - 1), "\"", "");
            }
            resultList.add(new NameValuePair(realKey, curValue));
        }
        return resultList;
    }

    @Override
    public void addRow(OperationContext context) throws DriverException {
        context.setOutputValue("accountId", accountId);

        // When MediaKeys is empty, the value of components_media_key is used in its place.
        if (StringUtils.isNullOrEmpty(context.getOutputRow().get("MediaKeys"))) {
            // get components_media_key
            context.setOutputValue("MediaKeys", context.getOutputRow().get("components_media_key"));
        }

        context.pushRow();
    }

    @Override
    public void processRows(ArrayList<ResultRow> children) throws DriverException {
    }

    @Override
    public String getName() {
        return "";
    }
}
