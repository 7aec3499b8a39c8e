/*
 * Helpers for building requests to an ads web API. getAccountId resolves the account id from the
 * connection property, then the session cache, then a lookup query. Other helpers turn parameter
 * tables into name/value lists and build batched JSON bodies. buildJsonRequests writes one
 * operation per input row. A non-empty Segments column is parsed as a SQL condition and expanded
 * by addSegmentFilter into nested segment objects, which use addParam for the fields of leaf
 * segments.
 */
package BrivaVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class TwitterAdsUtil {
  protected static String[] fieldNames = {"OpeningBalance", "OpeningDate", "ActiveStatus",
      "StartModifiedDate", "EndModifiedDate", "StartTxnDate", "EndTxnDate"};
  public static final String[] errorMessagePath = new String[]{"/json/errors/[1]/message"};
  public static final String[] errorCodePath = new String[]{"/json/errors/[1]/code"};
  public static final String[] errorCodePaths =
      new String[]{"/json/errors/[1]/code", "/json/errors/[1]/code"};
  public static final String[] unavailableErrorCodes = new String[]{"88", "SERVICE_UNAVAILABLE"};


  /**
   * Lookup order: the property, then the session, then a query. The queried id and timezone are
   * stored in the session so later calls skip the query. A query that returns no rows raises an
   * error asking for the AccountID property.
   */
  public static String getAccountId(OperationContext info) throws DriverException {
    if (!StringUtils.isEmpty(info.getProperty("accountId"))) {
      return info.getProperty("accountId");
    }

    SessionContext sessCtx = HttpUtils.getSession(info);
    String sAccountId = (String) HttpUtils.getSessionValue(sessCtx, "accountId");

    if (!StringUtils.isEmpty(sAccountId)) {
      return sAccountId;
    }
    ResultRow[] dt = info.query(new AccountQuery(), info.getSessionId());
    if (dt.length == 0) {
      throw ErrorFactory.create(327683, "You must specify the AccountID connection property.",
          new Object[0]);
    }
    String accountId = dt[0].getValue("id");
    String timezone = dt[0].getValue("timezone");
    HttpUtils.setSessionValue(sessCtx, "accountId", accountId);
    HttpUtils.setSessionValue(sessCtx, "timezone", timezone);
    return accountId;
  }

  /** The request parameter that lists ids of the entities of an EntityType ("campaigns" -> campaign_ids). */
  public static String idsParameter(String entityType) {
    // Takes the text before the first '|', then the text after its last '/', drops that text's
    // final character and adds "_ids". For example, "accounts/x/campaigns|y" gives "campaigns" and
    // then "campaign_ids".
    String path = StringUtils.split(entityType, "|")[0];
    String name = path.substring(path.lastIndexOf('/') + 1);
    return name.substring(0, name.length() - 1) + "_ids";
  }

  public static List<NameValuePair> toRequestParams(Hashtable httpParams) {
    List<NameValuePair> requestParams = new ArrayList();
    Enumeration keys = httpParams.keys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = (String) httpParams.get(key);

      // Each key must contain '[', and the name is the text before it, so "Name[0]" becomes
      // "Name". A key without '[' makes substring throw.
      String columnName = key.substring(0, key.indexOf('['));
      NameValuePair pair = new NameValuePair(columnName, value);
      requestParams.add(pair);
    }
    return requestParams;
  }

  public static void addParam(JsonBuilder builder, String paramName, String paramValue, String path,
      boolean isHashable) throws DriverException {
    // Empty or missing values are not written at all.
    if (StringUtils.isEmpty(paramValue)) {
      return;
    }
    if (isHashable) {
      // When hashing is asked for, the SHA-256 digest is turned into a string and then hex-encoded
      // by StringUtils before it is written.
      byte[] digest = HttpUtils.digest("SHA-256", StringUtils.getBytes(paramValue));
      paramValue = StringUtils.bytesToString(digest, false);
      paramValue = StringUtils.toHex(paramValue);
    }
    builder.add(path + "/" + paramName, paramValue, ValueType.STRING);
  }

  public static ArrayList<String> buildJsonRequests(ApiConnection info, ApiRecord in,
      BatchContext batch, String operation, int maxBatchSize) throws DriverException {
    int cnt = 0;
    int batchSize = 0;
    ArrayList<String> requests = new ArrayList();
    JsonBuilder builder = new JsonBuilder();
    // Rows are numbered within the current batch as /json[n]. A batch is flushed when it reaches
    // maxBatchSize or when the last row is read. For example, five rows with a maximum of 2 give
    // batches of 2, 2 and 1.
    while (in.next()) {
      builder
          .add("/json[" + batchSize + "]/operation_type", operation, ValueType.STRING);
      String[] columnNames = batch.columnNames;
      ColumnDescriptor[] columns = batch.descriptors;
      for (int i = 0; i < columnNames.length; i++) {
        // Columns that have no value in this row are left out of the request.
        if (!in.hasValue(in.getColumnIndex(columnNames[i]))) {
          continue;
        }
        String columnName = StringUtils.defaultIfEmpty(columns[i].getProperty("other:outputName"),
            columns[i].getFallbackName());
        String value = in.getValue(in.getColumnIndex(columnNames[i]));
        // Only a non-empty Segments column is treated as a condition; every other column is
        // written as a string parameter.
        if (!(StringUtils.isEqual(columnName, "Segments") && !StringUtils.isEmpty(value))) {
          builder
              .add("/json[" + batchSize + "]/params/" + columnName, value, ValueType.STRING);
          continue;
        }
        // The value is wrapped in a dummy SELECT so the SQL parser turns it into a condition tree
        // taken from the WHERE clause.
        Expression filter =
            (SqlParser.parse("Select * from DUMMY where " + value)).getStatement().getKeyInfo();
        addSegmentFilter(info, filter, builder,
            "/json[" + batchSize + "]/params/segments");

      }
      cnt++;
      batchSize++;
      if (batchSize == maxBatchSize || cnt == in.getSize()) {
        requests.add(builder.toString());
        builder.clear();
        batchSize = 0;
      }
    }
    return requests;
  }

  public static void addSegmentFilter(ApiConnection info, Expression filter, JsonBuilder builder,
      String path) throws DriverException {
    // An AND/OR node writes its operator and recurses into child_segments[0] and [1], so A AND (B
    // OR C) nests a second operator under child_segments[1].
    if (filter instanceof CompoundCondition) {
      CompoundCondition condition = (CompoundCondition) filter;
      String boolean_operator = (condition.getOperator() == LogicalOperator.And) ? "AND" : "OR";
      builder.add(path + "/boolean_operator", boolean_operator, ValueType.STRING);
      addSegmentFilter(info, condition.getLeft(), builder, path + "/child_segments[0]");
      addSegmentFilter(info, condition.getRight(), builder, path + "/child_segments[1]");
    } else {
      // A leaf must be an Identifier that names a segment to query; only its first row is used,
      // and an empty result raises an error.
      String segmentName = ((Identifier) filter).getName();
      ApiRecord audienceResult;
      try {
        audienceResult = info.query(QueryNode.newBuilder(segmentName).build());
        if (!audienceResult.next()) {
          throw new DriverException("SQL", "The segment '" + segmentName + "' has no rows.");
        }
      } catch (Exception e) {
        throw SqlExceptions.wrap(e);
      }
      String childSegements =
          audienceResult.getValue(audienceResult.getColumnIndex("ChildSegments"));
      // A segment that defines ChildSegments is expanded in place at the same path instead of
      // being written as a leaf.
      if (!StringUtils.isEmpty(childSegements)) {
        addSegmentFilter(info,
            (SqlParser.parse("Select * from DUMMY where " + childSegements)).getStatement()
                .getKeyInfo(), builder, path);
      } else {
        String customAudienceId =
            audienceResult.getValue(audienceResult.getColumnIndex("CustomAudienceId"));
        String frequency = audienceResult.getValue(audienceResult.getColumnIndex("Frequency"));
        String frequencyComparator =
            audienceResult.getValue(audienceResult.getColumnIndex("FrequencyComparator"));
        String negate = audienceResult.getValue(audienceResult.getColumnIndex("Negate"));
        // LookbackWindow defaults to "7" when empty.
        String lookbackWindow = StringUtils
            .defaultIfEmpty(audienceResult.getValue(audienceResult.getColumnIndex("LookbackWindow")), "7");

        addParam(builder, "custom_audience_id", customAudienceId, path, false);
        addParam(builder, "frequency", frequency, path, false);
        addParam(builder, "frequency_comparator", frequencyComparator, path, false);
        addParam(builder, "negate", negate, path, false);
        addParam(builder, "lookback_window", lookbackWindow, path, false);
        builder.add(path + "/child_segments[0]", childSegements, ValueType.ARRAY);
      }
    }
  }
  public static List<NameValuePair> hashParams(List<NameValuePair> requestParams) throws DriverException {
    List<NameValuePair> modfiedParams = new ArrayList();
    for (NameValuePair param : requestParams) {
      // Names are kept, and each value is URL-encoded into a new list; the input list is not
      // changed.
      modfiedParams.add(new NameValuePair(param.name, StringUtils.urlEncode(param.value, true)));
    }
    return modfiedParams;
  }
}
