/*
 * Builds one request for advertising statistics and passes the returned rows on as output. execute
 * stores the context and calls buildRequest. buildRequest validates the entity settings, turns the
 * query filter into parameters, appends the time window, hashes the parameters, builds the URL and
 * fetches the response. This object is the listener given to fetchPagesWithMap, and its addRow
 * reads the mapped start_time and end_time. Fields set in buildRequest feed addRow and buildUrl,
 * so buildRequest must run first.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class TwitterAdsStatsRequest extends BaseTwitterQuery implements RequestListener, PageableRequest {
	
	/**
	 * Minutes and seconds are written as the literal 00, so times are cut to the hour; for
	 * example, 14:37 becomes T14:00:00.
	 */
	private String dateFormat = "yyyy-MM-dd'T'HH:00:00Z";
	private String accountId;
	private String entityType;
	private String startTime;
	private String endTime;
	private List<NameValuePair> requestParams;
	
	boolean extendedWindow = false;
	
	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(OperationContext context) throws DriverException {
		this.params = context;
		buildRequest(params.getInputRow());
	}
		
	private void buildRequest(ResultRow filter) throws DriverException {
		initialize();				
		
		SqlFilterConverter converter = new SqlFilterConverter();
		
		accountId = TwitterAdsUtil.getAccountId(params);	
		entityType = params.getProperty("EntityType");
		String entity = params.getProperty("Entity");
		// A request for ORGANIC_TWEET under active_entities is rejected before any network call
		// unless an entityid parameter is given.
		if (StringUtils.areEqual(entityType, "active_entities") &&
				StringUtils.areEqual(entity, "ORGANIC_TWEET") && 
				StringUtils.isNullOrEmpty(params.getProperty("entityid")))
			throw ErrorFactory.create(ErrorCategory.SQL, 393218,
					"{0} needs to be specified for entity {1}", new Object[] { "EntityID", "ORGANIC_TWEET" });
		
		String[] values = StringUtils.split(entityType, "|");	
		Hashtable<String, String> responseProperties = new Hashtable<String, String>();
				 					
		// The filter parameters must exist before buildTimeRange appends start_time and end_time
		// to this list. Hashing comes afterwards, so it covers the time values too.
		requestParams = toParams(converter.buildFilterParams(query.getFilter(), queryResult));
		
		buildTimeRange(getTimezone());
		
		requestParams = TwitterAdsUtil.hashParams(requestParams);		
		String url = buildUrl(requestParams, values);
		
		HttpRequest httpRequest = new HttpRequest(filter, HttpUtils.getHttpSettings(params));		
		RequestWriter writer = new RequestWriter(httpRequest);
		
		String doc = fetchResponse(writer, httpRequest, filter, "GET", url, responseProperties, null);	
		Hashtable paramMapping = getParamMapping();
			
		fetchPagesWithMap(doc, "/json/data", writer.getResponseParser(), this, paramMapping);			
	}
	
	/**
	 * Each filter key is cut at its first '[', so entity_ids[0] yields entity_ids. start_time and
	 * end_time are dropped here because buildTimeRange supplies them. Hashtable order is not
	 * fixed, so the parameter order can vary.
	 */
	private List<NameValuePair> toParams(Hashtable filterParams) {				
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Enumeration iter = filterParams.keys();
		
		while (iter.hasMoreElements()) {
			String key = (String)iter.nextElement();
			String value = (String)filterParams.get(key);
			String keyName = key.substring(0, key.indexOf('['));
			if (!(StringUtils.areEqual(keyName, "start_time") ||
					StringUtils.areEqual(keyName, "end_time")))	
				nvps.add(new NameValuePair(keyName, value));						
		}
		return nvps;	
	}
	
	@Override
	public void addRow(OperationContext context) throws DriverException {
		
		// A blank startTime or endTime means the caller gave none. In that case the value echoed
		// in the response's request parameters, mapped by getParamMapping, is used instead.
		String mappedStartTime = context.getMappedValues().get("start_time");
		String mappedEndTime = context.getMappedValues().get("end_time");
				
		context.setOutputValue("accountId", accountId);
		context.setOutputValue("StartTime", StringUtils.defaultIfEmpty(this.startTime, DateFormatter.valueOf(mappedStartTime).toString()));
		context.setOutputValue("EndTime", StringUtils.defaultIfEmpty(this.endTime, DateFormatter.valueOf(mappedEndTime).toString()));
		
		context.pushRow();
	}
	
	@Override
	public void processRows(ArrayList<ResultRow> schemaRows) throws DriverException { 	
	}
	
	public String buildUrl(List<NameValuePair> nvps, String[] values) throws DriverException {		
		String endPoint = HttpUtils.buildEndpoint(nvps, values, true, true, (ConnectionProperties)params.getObject("connection"));
		String url = "https://ads-api.x.com/" + adsApiVersion + "/stats/accounts/" + accountId + "/" + endPoint;
		return url + HttpUtils.buildQueryString(nvps, false); //query string encoded parameters
	}
	
	/**
	 * With neither bound given, the window is the seven days up to now. A single bound is widened
	 * by seven days on its other side, so a start alone runs to start plus seven days. When both
	 * bounds are given, they are used as given.
	 */
	public void buildTimeRange(String acctTimeOffset) throws DriverException {
		startTime = getParameter("starttime");
		endTime = getParameter("endtime");
		DateFormatter start = null;
		DateFormatter end = null;
		
		if (StringUtils.isNullOrEmpty(startTime) && StringUtils.isNullOrEmpty(endTime)) {
			end = DateFormatter.now();
			start = DateFormatter.now();
			start.addDays(-7);
		}
		else if (!StringUtils.isNullOrEmpty(startTime) && StringUtils.isNullOrEmpty(endTime)) {
			start = DateFormatter.parse(this.startTime, false, true);
			end = DateFormatter.parse(this.startTime, false, true);
			end.addDays(7);
		}
		else if (StringUtils.isNullOrEmpty(startTime) && !StringUtils.isNullOrEmpty(endTime)) {
			end = DateFormatter.parse(this.endTime, false, true);
			start = DateFormatter.parse(this.endTime, false, true);
			start.addDays(-7);
		}
		else if (!StringUtils.isNullOrEmpty(startTime) && !StringUtils.isNullOrEmpty(endTime)){			
			start = DateFormatter.parse(this.startTime, false, true);
			end = DateFormatter.parse(this.endTime, false, true);
		}
		
		// The difference is checked against 7, or against 90 when extendedWindow is set. A window
		// of exactly the limit passes, because both checks are strictly greater than.
		long dateDiff = end.difference(start, 0);

		if (dateDiff > 7L && !extendedWindow) {
			throw ErrorFactory.create(ErrorCategory.SQL, 393220, 
					"Time window must not exceed {0} days. Please correct the values of StartTime and EndTime fields.", new Object[] { "7" });
		}
		if (dateDiff > 90L && extendedWindow) {
			throw ErrorFactory.create(ErrorCategory.SQL, 393220, 
					"Time window must not exceed {0} days. Please correct the values of StartTime and EndTime fields.", new Object[] { "90" });
		}		
		// With an account timezone, both bounds pass through shiftToZone and fromZoned with that
		// offset before formatting; without one, they are formatted as computed.
		if (!StringUtils.isNullOrEmpty(acctTimeOffset)) {
			DateFormatter zonedStart = DateFormatter.shiftToZone(start, acctTimeOffset);
			DateFormatter zonedEnd = DateFormatter.shiftToZone(end, acctTimeOffset);									
			start = DateFormatter.fromZoned(zonedStart.getDateTime(), acctTimeOffset);
			end = DateFormatter.fromZoned(zonedEnd.getDateTime(), acctTimeOffset);				
		}
		requestParams.add(new NameValuePair("start_time", start.format(this.dateFormat)));
		requestParams.add(new NameValuePair("end_time", end.format(this.dateFormat)));		
	}
	
	public String getTimezone() throws DriverException {
		return (String) HttpUtils.findValue(HttpUtils.getConnectionParams(params), "timezone");
	}
		
	/**
	 * The keys are response paths and the values are the names that addRow reads from
	 * getMappedValues.
	 */
	private Hashtable getParamMapping() {

		Hashtable<String, String> paramMappings = new Hashtable();

		paramMappings.put("/json/request/params/start_time", "start_time"); //Query parameter	
		paramMappings.put("/json/request/params/end_time", "end_time"); //Query parameter

		return paramMappings;
	}
}
