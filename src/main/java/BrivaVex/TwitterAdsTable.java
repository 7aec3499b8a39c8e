/*
 * Runs a table query, a procedure call or a bare operation. It builds a parameter row, picks a
 * sub-operation listener by name, and executes that listener through the OperationContext with
 * this object as the row receiver. execute must run first, because initialize sets the context,
 * query and params that every other method reads. Rows come back through processRow, which either
 * pushes them at once or collects them in results for writeRows to map onto columns and emit.
 * Paging state travels in the "rows@next" property as a token and a running row count joined by
 * '|'; initialize and writeRows read it, and writeRows writes it.
 */
package BrivaVex;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as both the table handler and the listener passed to context.execute, so processRow
 * receives the sub-operation's rows on this same instance and can use its fields.
 */
public class TwitterAdsTable implements TableHandler, RequestListener {
   // Internal variable to store column meta data
   private ColumnDescriptor[] columns;

   // Internal variable that determines whether the home timeline is
   // requested by a query
   private boolean isHomeTimeline = false;

   // The parsed SQL statement
   private SqlParser query;

   // Indicates the type of query that is running (SELECT, INSERT, etc.)
   private QueryType queryType = QueryType.UNKNOWN;

   // Rows returned by the sub-operation
   private Vector results = new Vector();

   // Input values copied into every output row
   private ResultRow sourceRow;

   // The current operation context
   private OperationContext context = null;

   // Parameters passed to the sub-operation
   private ResultRow params = null;

   // Reference to a ConnectionProperties object
   private ConnectionProperties connection = null;

   // Converts SQL where into filter params
   private SqlFilterConverter filterConverter;

   // Operation name property
   private String operationName = "";

   /**
    * Initializes paramaters for a select.
    */
   protected void initialize(OperationContext context, boolean checkOperationName) throws DriverException {
       // Every later call reads this.context, so initialize must run before resolveParam and the
       // other helpers.
       this.context = context;
       this.filterConverter = new SqlFilterConverter();

       // Get the ConnectionProperties object
       this.connection = (ConnectionProperties) context.getObject("connection");

       // May be null. In that case resolveParam uses only context properties, and execute treats
       // the request as a bare operation.
       this.query = (SqlParser) context.getObject("query");

       // Populate params with system and table properties
       this.params = context.createRow();
       // Starts params from the input row; the steps below add to these values or override them.
       SettingsUtil.copyRow(context.getInputRow(), this.params, false);

       // Register the error paths of the API responses
       SettingsUtil.configureErrorHandling(this.params, TwitterAdsUtil.errorMessagePath, TwitterAdsUtil.errorCodePath, TwitterAdsUtil.errorCodePaths, TwitterAdsUtil.unavailableErrorCodes, "EQUALS");

       ConnectionSettings.addConnectionProperties(context, this.params);

       // Enhanced SQL stays on unless SupportEnhancedSQL converts to false.
       this.filterConverter.setEnhancedSql(SettingsUtil.toBoolean(this.params.get("SupportEnhancedSQL"), true));

       // Convert some properties into appropriate case for the Twitter API
       if (!SettingsUtil.isEmpty(resolveParam("includedeleted"))) {
           String includeDelString = resolveParam("includedeleted").toLowerCase();

           // Only "true", "t" or "1", in any case, are rewritten to "true". Any other value leaves
           // params as copied from the input row.
           if (includeDelString.equals("true") || includeDelString.equals("t") || includeDelString.equals("1")) {
               this.params.set("includedeleted", "true");
           }

       }

       if (!SettingsUtil.isEmpty(resolveParam("include_entities"))) {
           String includeEntString = resolveParam("include_entities").toLowerCase();

           if (includeEntString.equals("true") || includeEntString.equals("t") || includeEntString.equals("1")) {
               this.params.set("include_entities", "true");
           }

       }

       if (!SettingsUtil.isEmpty(this.context.getProperty("include_retweets"))) {
           // Normalized to a lowercase boolean string, with true as the default passed to
           // toBoolean.
           this.params.set("include_retweets", SettingsUtil.formatBoolean(SettingsUtil.toBoolean(this.context.getProperty("include_retweets"), true)).toLowerCase());
       }

       // Sub-operations are created from this field, and resolveOperation may later replace it
       // with a more specific operation.
       this.operationName = this.context.getProperty("operationname");

       // Populate the nextpagetoken in the parameters
       if (!SettingsUtil.isEmpty(resolveParam("nextpagetoken"))) {
           this.params.set("nextpagetoken", resolveParam("nextpagetoken"));
       }

       // Trace of rows@next = "123|40": nextpagetoken and paramvalues# become "123",
       // resultsreturned becomes "40", and paramnames# becomes "max_id". This overrides the
       // nextpagetoken set just above. A value without '|' goes to the else branch instead.
       if (!SettingsUtil.isEmpty(this.context.getProperty("rows@next")) && SettingsUtil.contains(this.context.getProperty("rows@next"), "|", false)) {
           // indicate the stored next page token
           this.params.set("nextpagetoken", SettingsUtil.split(this.context.getProperty("rows@next"), "|")[0]);
           // indicate how many results the table has returned
           this.params.set("resultsreturned", SettingsUtil.split(this.context.getProperty("rows@next"), "|")[1]);
           // indicate the next page token in twitter format
           this.params.set("paramnames#", "max_id");
           this.params.set("paramvalues#", SettingsUtil.split(this.context.getProperty("rows@next"), "|")[0]);
       } else {
           // indicate how many results have been returned
           this.params.set("resultsreturned", "0");
       }

       // Check that the OperationName column is present
       if (checkOperationName && SettingsUtil.isEmpty(this.operationName)) {
           // Enforced only when the caller asks for it; execute always does.
           throw ErrorFactory.create(ErrorCategory.SQL, 393220, "The OperationName must be specified.", new Object[0]);
       }
   }

   /**
    * Initializes all variables needed for this execution. Also, runs the stored operation to cache
    * it for any subsequent requests.
    */
   @Override
   public void execute(OperationContext context) throws DriverException {
       // Initialize parameters
       initialize(context, true);

       this.query = (SqlParser) context.getObject("query");

       // Get OAuth tokens from the connection properties
       String accessToken = ConnectionSettings.getAccessToken(this.connection);
       String accessTokenSecret = ConnectionSettings.getAccessTokenSecret(this.connection);
       boolean appOnlyAuth = false;

       if (!SettingsUtil.isEmpty(this.connection.getProperty("useapponlyauthentication"))) {
           appOnlyAuth = SettingsUtil.toBoolean(this.connection.getProperty("useapponlyauthentication"), false);
       }

       // Resolved from the statement first and then the context, so it can differ from
       // this.operationName. It must not be null, because it is compared with equals below.
       String operationName = resolveParam("operationname");

       this.connection.setConstraintType(resolveParam("constraintType"), operationName);

       // If missing Auth token throw an exception
       if (!operationName.equals("GetOAuthAccessToken") && !operationName.equals("GetUserAuthorizationURL")) {
           // User authentication needs both the token and the secret, while app-only
           // authentication needs only the token. GetOAuthAccessToken and GetUserAuthorizationURL
           // skip this check.
           if ((SettingsUtil.isEmpty(accessToken) || SettingsUtil.isEmpty(accessTokenSecret)) && !appOnlyAuth ||
                   SettingsUtil.isEmpty(accessToken) && appOnlyAuth) {
               throw ErrorFactory.create(ErrorCategory.OAUTH, 196611, "Authentication is required in all requests to Twitter. Please set the OAuth connection properties.", new Object[0]);
           }
       }

       // If DevEnvironment is specified, SearchTerms and IsPremiumTwitter are required
       if (!SettingsUtil.isEmpty(resolveParam("DevEnvironment"))) {
           // With DevEnvironment set, both search terms and the IsPremiumTwitter connection
           // property are required before any request runs.
           if (SettingsUtil.isEmpty(resolveParam("SearchTerms"))) {
               throw ErrorFactory.create(ErrorCategory.SQL, 393218, "SearchTerms must be specified.", new Object[0]);
           }

           if (!SettingsUtil.toBoolean(this.connection.getProperty("IsPremiumTwitter"), false)) {
               throw ErrorFactory.create(327683, "IsPremiumTwitter property should be set to True in order to query Premium Search API.", new Object[0]);
           }
       }

       // Store the incoming parameters
       this.sourceRow = context.createRow();

       // System properties are copied into sourceRow only when pseudocolumns contains '*'.
       // writeRows repeats sourceRow in every output row.
       if (!SettingsUtil.isEmpty(context.getProperty("pseudocolumns")) && context.getProperty("pseudocolumns").indexOf('*') != -1) {
           ConnectionSettings.copySystemProperties(this.sourceRow, context);
       }

       if (this.query == null) {
           // The returned name is not used here. The sub-operation is created from
           // this.operationName as resolveOperation left it, and processRow decides which returned
           // rows are emitted.
           resolveOperation(accessToken, accessTokenSecret, operationName);

           context.execute(createSubOperation(this.operationName), this.params, this, context.createRow());
       }
       else if (this.query.isProcedureCall()) {
           // Procedure calls run the name resolved from the statement or context as given, without
           // the rewriting done by resolveOperation.
           runOperation(operationName);
       } else {
           // Get the TableName object
           TableName tableName = this.query.getStatement().getTable();

           // Store the columns describing this table
           this.columns = ConfigParser.getColumns(this.connection, tableName.getAlias(), tableName.getSchema(), tableName.getName());

           // Determine the correct operation to use
           String sqlOperation = resolveOperation(accessToken, accessTokenSecret, operationName);

           // Get the query type
           this.queryType = this.query.getQueryType();

           // Add parameters to filter the result set
           addFilterParams(sqlOperation);

           // Run the aggregate query
           runAggregateQuery();
       }
   }

   /**
    * Determines the correct operation to run against the Twitter API based on the requested table
    * and the specified property values and WHERE clause predicates.
    */
   private String resolveOperation(String accessToken, String accessTokenSecret, String operationName) throws DriverException {
       // Home timeline requests are redirected by which inputs are present. An id selects a single
       // status; a user or from-user field selects the user timeline; an identified list selects
       // list statuses; search terms select a search. Example: with only from_user_screen_name =
       // "abc", screen_name becomes "abc" and the operation becomes "twitterStatusUserTimeline".
       if (operationName.equals("twitterStatusHomeTimeline")) {
           // processRow reads this flag to rebuild retweet text.
           this.isHomeTimeline = true;

           if (!SettingsUtil.isEmpty(resolveParam("id"))) {
               this.operationName = "twitterStatusShow";
           } else if (SettingsUtil.isEmpty(resolveParam("user_id")) && SettingsUtil.isEmpty(resolveParam("screen_name"))) {
               if (!SettingsUtil.isEmpty(resolveParam("from_user_screen_name"))) {
                   this.params.set("screen_name", resolveParam("from_user_screen_name"));
                   this.operationName = "twitterStatusUserTimeline";
               } else if (!SettingsUtil.isEmpty(resolveParam("from_user_id"))) {
                   this.params.set("user_id", resolveParam("from_user_id"));
                   this.operationName = "twitterStatusUserTimeline";
               } else if (SettingsUtil.isEmpty(resolveParam("list_id")) && (SettingsUtil.isEmpty(resolveParam("slug")) || SettingsUtil.isEmpty(resolveParam("owner_user_id")) && SettingsUtil.isEmpty(resolveParam("owner_screen_name")))) {
                   if (!SettingsUtil.isEmpty(resolveParam("searchterms"))) {
                       this.operationName = "twitterSearch";
                   } else if (!SettingsUtil.isEmpty(ConnectionSettings.getSearchTerms(this.connection))) {
                       this.params.set("searchterms", ConnectionSettings.getSearchTerms(this.connection));
                       this.operationName = "twitterSearch";
                   } else if (SettingsUtil.isEmpty(accessToken) || SettingsUtil.isEmpty(accessTokenSecret)) {
                       throw ErrorFactory.create(ErrorCategory.SQL, 393218, "You must specify the SearchTerms, User, or List fields to retrieve Tweets with application-only authentication.", new Object[0]);
                   }

               } else {
                   this.operationName = "twitterListStatuses";
               }
           } else {
               this.operationName = "twitterStatusUserTimeline";
           }
       } else if (operationName.equals("twitterStatusUpdate")) {
           // An id or a retweetid turns a status update into a retweet, and retweetid is copied
           // into the id parameter.
           if (!SettingsUtil.isEmpty(resolveParam("id"))) {
               this.operationName = "twitterStatusRetweet";
           } else if (!SettingsUtil.isEmpty(resolveParam("retweetid"))) {
               this.params.set("id", resolveParam("retweetid"));
               this.operationName = "twitterStatusRetweet";
           }

       } else if (!operationName.equals("twitterDirectMessageSent") && !operationName.equals("twitterDirectMessageList")) {
           if (operationName.equals("twitterStatusRetweetsOfMe")) {
               if (!SettingsUtil.isEmpty(resolveParam("id"))) {
                   this.operationName = "twitterStatusRetweetsId";
               } else if (!SettingsUtil.isEmpty(accessToken) && !SettingsUtil.isEmpty(accessTokenSecret)) {
               }
           } else if (operationName.equals("twitterUserLookup")) {
               // With no user, id or search terms at all, the lookup uses a fixed screen name.
               // Otherwise an id becomes user_id, and search terms from the statement or the
               // connection switch to a user search.
               if (SettingsUtil.isEmpty(resolveParam("user_id")) && SettingsUtil.isEmpty(resolveParam("screen_name")) && SettingsUtil.isEmpty(resolveParam("id")) && SettingsUtil.isEmpty(resolveParam("searchterms"))) {
                   this.params.set("screen_name", "twitter");
               } else if (!SettingsUtil.isEmpty(resolveParam("id"))) {
                   this.params.set("user_id", resolveParam("id"));
               } else if (!SettingsUtil.isEmpty(resolveParam("searchterms"))) {
                   this.operationName = "twitterUserSearch";
               } else if (!SettingsUtil.isEmpty(ConnectionSettings.getSearchTerms(this.connection))) {
                   this.params.set("searchterms", ConnectionSettings.getSearchTerms(this.connection));
                   this.operationName = "twitterUserSearch";
               }

           } else if (operationName.equals("twitterListAll")) {
               // Uses the same list identification rule as home timelines. Member fields select
               // memberships, and when no list, member or subscriber is given, app-only
               // authentication is rejected.
               if (SettingsUtil.isEmpty(resolveParam("id")) && (SettingsUtil.isEmpty(resolveParam("slug")) || SettingsUtil.isEmpty(resolveParam("owner_user_id")) && SettingsUtil.isEmpty(resolveParam("owner_screen_name")))) {
                   if (SettingsUtil.isEmpty(resolveParam("member_id")) && SettingsUtil.isEmpty(resolveParam("member_screen_name"))) {
                       if ((SettingsUtil.isEmpty(resolveParam("subscriber_id")) && SettingsUtil.isEmpty(resolveParam("subscriber_screen_name"))) && (SettingsUtil.isEmpty(accessToken) || SettingsUtil.isEmpty(accessTokenSecret))) {
                           throw ErrorFactory.create(ErrorCategory.SQL, 393218, "You must specify the Subscriber, Member, Owner, or ListId fields to retrieve Lists with application-only authentication.", new Object[0]);
                       }
                   } else {
                       this.operationName = "twitterListMemberships";
                   }
               } else {
                   this.operationName = "twitterListShow";
               }
           } else if (!operationName.equals("twitterUserFollowers") && !operationName.equals("twitterUserFollowing") && !operationName.equals("twitterUserFollow")) {
               if (operationName.equals("twitterUserUnfollow") && !SettingsUtil.isEmpty(resolveParam("id"))) {
                   this.params.set("user_id", resolveParam("id"));
               }
           } else if (!SettingsUtil.isEmpty(resolveParam("Following_User_Id"))) {
               this.params.set("user_id", resolveParam("Following_User_Id"));
           } else if (!SettingsUtil.isEmpty(resolveParam("Followers_Of_User_Id"))) {
               this.params.set("user_id", resolveParam("Followers_Of_User_Id"));
           } else if (!SettingsUtil.isEmpty(resolveParam("Following_Screen_Name"))) {
               this.params.set("screen_name", resolveParam("Following_Screen_Name"));
           } else if (!SettingsUtil.isEmpty(resolveParam("Followers_Of_Screen_Name"))) {
               this.params.set("screen_name", resolveParam("Followers_Of_Screen_Name"));
           } else if (SettingsUtil.isEmpty(accessToken) || SettingsUtil.isEmpty(accessTokenSecret)) {
               throw ErrorFactory.create(ErrorCategory.SQL, 393218, "Either a screen name or user Id must be specified to call this operation with app-only authentication.", new Object[0]);
           }
       } else if (!SettingsUtil.isEmpty(resolveParam("id"))) {
           this.operationName = "twitterDirectMessageGet";
       }

       // Checked against the requested name after any rewriting above, so these tables always need
       // both the token and the secret.
       if ((operationName.equals("twitterStatusMentions") || operationName.equals("twitterFavoritesGet") || operationName.equals("twitterDirectMessageSent") || operationName.equals("twitterDirectMessageList") || operationName.equals("twitterStatusRetweetsOfMe")) && (SettingsUtil.isEmpty(accessToken) || SettingsUtil.isEmpty(accessTokenSecret))) {
           throw ErrorFactory.create(ErrorCategory.OAUTH, 196611, "You must use user authentication to interact with this table.", new Object[0]);
       }

       if (operationName.equals("twitterFavoritesGet") && !SettingsUtil.isEmpty(resolveParam("id"))) {
           this.operationName = "twitterStatusShow";
       }

       // Supplies a fixed default list_id when none was given.
       if ((operationName.equals("twitterListMembers") || operationName.equals("twitterListSubscribers")) && SettingsUtil.isEmpty(resolveParam("list_id"))) {
           this.params.set("list_id", "2031945");
       }

       // Returns the requested name unchanged; the chosen operation lives only in
       // this.operationName.
       return operationName;
   }

   /**
    * Executes a stored operation.
    *
    * @param operationName the operation
    */
   protected void runOperation(String operationName) throws DriverException {
       // Results are cleared so rows from an earlier run are not written again, and user and
       // password are blanked in the parameters sent to the sub-operation.
       this.results.clear();
       this.params.set("user", "");
       this.params.set("password", "");

       // Create an operation instance and a context
       RequestListener runner = createSubOperation(operationName);

       // Run the subOperation
       this.context.execute(runner, this.params, this, this.context.createRow());

       // Writes with an empty column map, so every field of each collected row is output under its
       // lowercased name.
       runWithEmptyParams();
   }

   /**
    * Runs the api call and parses the results into the update row set.
    */
   private void runAggregateQuery() throws DriverException {
       Hashtable columnMap = new Hashtable();
       Vector reflectColumnNames = new Vector();

       ResultRow properties = this.context.createRow();
       properties.set("query:table", this.query.getStatement().getTableName());
       properties.set("sysresults", "TRUE");
       properties.set("connectionobject", this.connection.getProperty("connectionobject"));

       // Fills columnMap and reflectColumnNames and adds the XPath, metrics and default parameters
       // before the sub-operation runs.
       this.addElementMappings(reflectColumnNames, columnMap);

       this.params.set("aggregateformat", "XML");

       this.results.clear();
       this.params.set("user", "");
       this.params.set("password", "");
       this.params.set("ispremiumtwitter", this.connection.getProperty("ispremiumtwitter"));

       // Create an operation instance and a context
       RequestListener runner = createSubOperation(this.operationName);

       // Run the subOperation
       this.context.execute(runner, this.params, this, this.context.createRow());

       // The rows reached results through processRow during the execute call just above.
       writeRows(columnMap, reflectColumnNames);
   }

   /**
    * For each column, a relative XPath is added as an aggregate or an element map parameter pair,
    * depending on other:isaggregate. The column is keyed in columnMap by its lowercased output
    * name, which is other:outputname or else the column name.
    */
   private void addElementMappings(Vector<String> reflectColumnNames, Hashtable columnMap) throws DriverException {
       StringBuilder metrics = new StringBuilder();

       // Build the variables needed to get element values
       for (int i = 0; i < this.columns.length; i++) {
           String relativeXPath = this.columns[i].getAttribute("other:relativexpath");

           if (!SettingsUtil.isEmpty(relativeXPath)) {
               if (SettingsUtil.toBoolean(this.columns[i].getAttribute("other:isaggregate"), false)) {
                   this.params.set("aggregatexpaths#", relativeXPath);
                   this.params.set("aggregatenames#", this.columns[i].getName());
               } else {
                   this.params.set("elementmapxpaths#", relativeXPath);
                   this.params.set("elementmapnames#", this.columns[i].getName());
               }
           }

           String elementName = this.columns[i].getName();
           if (!SettingsUtil.isEmpty(this.columns[i].getAttribute("other:outputname"))) {
               elementName = this.columns[i].getAttribute("other:outputname");
           }

           // Store elements we want to read back into the context.
           if (!SettingsUtil.toBoolean(this.columns[i].getAttribute("IsPseudoColumn"), false) && SettingsUtil.isEmpty(resolveParam("DevEnvironment"))) {
               columnMap.put(elementName.toLowerCase(), this.columns[i]);
           }

           if (!SettingsUtil.isEmpty(this.columns[i].getAttribute("other:reflectvalue"))) {
               if (SettingsUtil.toBoolean(this.columns[i].getAttribute("other:reflectvalue"), false)) {
                   reflectColumnNames.add(this.columns[i].getName());
               }
           }

           // Add to the list of metrics parameters
           if (SettingsUtil.toBoolean(this.columns[i].getAttribute("other:metric"), false)) {
               // Builds a comma-separated list: metric columns "a" and "b" give "a,b".
               metrics.append(metrics.length() == 0 ? elementName : "," + elementName);
           }

           // Add the default value to the params object if it has not been specified by the user
           if (!SettingsUtil.isEmpty(this.columns[i].getAttribute("other:default"))) {
               // A column default applies only when params has no value yet under the output name.
               if (SettingsUtil.isEmpty(this.params.get(elementName))) {
                   this.params.set(elementName, this.columns[i].getAttribute("other:default"));
               }
           }
       }

       this.params.set("metrics", metrics.toString());
   }

   /**
    * Each filter key has the form name[operator], such as "id[>=]". A key lacking '[' or ']' makes
    * the substring calls below throw StringIndexOutOfBoundsException.
    */
   private void addFilterParams(String sqlOperation) throws DriverException {
       // Get filter params from the converter
       Hashtable htParams = this.filterConverter.buildFilterParams(this.query.getStatement(), new SchemaInfo(this.columns));

       // Add the filter params to the params object
       for (Enumeration keys = htParams.keys(); keys.hasMoreElements();) {
           String key = (String) keys.nextElement();
           String columnValue = (String) htParams.get(key);
           String paramName = key.substring(0, key.indexOf('['));
           String operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));

           // entity_ids is stored under entityId as well, and the last step below still sets it
           // under its own name.
           if (paramName.equals("entity_ids")) {
               this.params.set("entityId", columnValue);
           }

           // An id filter also becomes a range bound: > or >= sets min_id, and < or <= sets
           // max_id, while id itself is always set. Example: "id[<]" with "500" sets both max_id
           // and id to "500".
           if (paramName.equals("id")) {
               if (operator.equals(">") || operator.equals(">=")) {
                   this.params.set("min_id", columnValue);
               } else if (operator.equals("<") || operator.equals("<=")) {
                   this.params.set("max_id", columnValue);
               }
               this.params.set(paramName, columnValue);
               continue;
           }

           if (key.contains("[")) {
               this.params.set(paramName, columnValue);
           }
       }

       // A value from the statement or context wins over one already in params.
       this.params.set("accountId", SettingsUtil.coalesce(resolveParam("accountId"), this.params.get("accountId")));
   }

   /**
    * Handles a row returned by the sub-operation.
    */
   @Override
   public void processRow(ResultRow row) throws DriverException {
       // For retweets on the home timeline, full_text keeps its text up to and including the first
       // ':' and then gets a space and the retweeted full text. When there is no ':', the result
       // is a space followed by the retweeted text.
       if (this.isHomeTimeline && !SettingsUtil.isEmpty(row.get("retweeted_status_full_text"))) {
           String fullText = row.get("full_text");
           row.set("full_text", fullText.substring(0, fullText.indexOf(":") + 1) + " " + row.get("retweeted_status_full_text"));
       }

       // Write statements push one output row per returned row, each reporting one affected row,
       // and collect nothing.
       if (this.queryType == QueryType.INSERT || this.queryType == QueryType.UPDATE || this.queryType == QueryType.DELETE) {
           this.context.setOutputValue("@affectedrows", "1");
           this.context.pushRow();
           return;
       }

       // All operations except GetOAuthAccessToken and GetUserAuthorizationURL are collected for
       // writeRows. Those two are copied straight to the output row and pushed.
       if (!SettingsUtil.equalsIgnoreCase(this.operationName, "GetOAuthAccessToken") && !SettingsUtil.equalsIgnoreCase(this.operationName, "GetUserAuthorizationURL")) {
           this.results.add(row);
           return;
       }

       SettingsUtil.copyRow(row, this.context.getOutputRow(), false);
       this.context.pushRow();
   }

   @Override
   public String getName() {
       return "";
   }

   /**
    * Maps an operation name to a new listener. An unknown name, or "twitterAdAudiencies" with any
    * other query type, returns null. That name reads this.query, so it needs a parsed statement.
    */
   public RequestListener createSubOperation(String operationName) {
       RequestListener operation = null;

       if (operationName.equals("twitterAdsTestConnection")) {
           operation = new TestConnectionOperation();
       } else if (operationName.equals("twitterAdGetEntity")) {
           operation = new GetEntityOperation();
       } else if (operationName.equals("twitterAdAudiencies")) {
           if (this.query.getQueryType() == QueryType.SELECT) {
               operation = new TwitterAdsEntityReader();
           } else if (this.query.getQueryType() == QueryType.INSERT) {
               operation = new AdsInsertExecutor();
           } else if (this.query.getQueryType() == QueryType.UPDATE) {
               operation = new AdsBatchWriter();
           } else if (this.query.getQueryType() == QueryType.DELETE) {
               operation = new DeleteOperation();
           }
       } else if (operationName.equals("twitterAdGetDimensionStats")) {
           operation = new AccountStatsReport();
       } else if (operationName.equals("AddTailoredAudienceUsers")) {
           operation = new AudienceUserUploader();
       } else if (operationName.equals("twitterAdAudiencieReach")) {
           operation = new TwitterAdsStatsRequest();
       } else if (operationName.equals("GetUserAuthorizationURL")) {
           operation = new AuthorizationUrlOperation();
       } else if (operationName.equals("GetOAuthAccessToken")) {
           operation = new AccessTokenOperation();
       }
       return operation;
   }

   /*
   * Writes the collected rows to the context without column mappings
   */
   public void runWithEmptyParams() throws DriverException {
       Hashtable emptyColumnMap = new Hashtable();
       Vector emptyReflectColumnNames = new Vector();

       writeRows(emptyColumnMap, emptyReflectColumnNames);
   }

   /*
    * Takes the specified rows and updates the context based on mappings and other properties.
    */
   public void writeRows(Hashtable columnMap, Vector<String> reflectColumnNames) throws DriverException {
       // Continues the row count carried in rows@next, so "tok|40" makes the first row written
       // here number 41.
       int resultsSoFar = 0;

       // If data has been returned in this transaction, get the number of rows so far
       if (!SettingsUtil.isEmpty(this.context.getProperty("rows@next")) && SettingsUtil.contains(this.context.getProperty("rows@next"), "|", false)) {
           resultsSoFar = Integer.parseInt(SettingsUtil.split(this.context.getProperty("rows@next"), "|")[1]);
       }

       // nextPage stays true, so every row that carries a token rewrites rows@next.
       boolean nextPage = true;

       // Iterate through each row of data
       for (int i = 0; i < this.results.size(); i++) {
           ResultRow row = (ResultRow) this.results.get(i);

           // Copy the input values into the output row.
           String[] sourceRowNames = this.sourceRow.getNames();

           // The values saved in sourceRow are repeated in every output row.
           for (int j = 0; j < sourceRowNames.length; j++) {
               this.context.setOutputValue(sourceRowNames[j], this.sourceRow.get(sourceRowNames[j]));
           }
           
           String[] rowNames = row.getNames();

           // Get the next page token (different name depending on the premium or standard edition)
           String npt = "";
           // The premium edition returns the token in "next", and the standard edition returns it
           // as the first value of "nextpage".
           if (SettingsUtil.toBoolean(this.connection.getProperty("IsPremiumTwitter"), false)) {
               npt = row.get("next");
           } else {
               npt = row.getAt("nextpage", 0);
           }

           // Store the next page token together with the row count so far
           if (!SettingsUtil.isEmpty(npt) && nextPage) {
               // reset nextpagetoken
               this.context.setOutputValue("rows@next", npt + "|" + (resultsSoFar + 1));
           }

           // Add all other reflect columns to the context.
           for (int j = 0; j < reflectColumnNames.size(); j++) {
               // Reflect columns echo the value resolved from the statement or context, not a
               // value from the returned row.
               this.context.setOutputValue(reflectColumnNames.elementAt(j), resolveParam(reflectColumnNames.elementAt(j)));
           }

           // Add the row values to the context.
           for (int j = 0; j < rowNames.length; j++) {
               String elementName = rowNames[j].toLowerCase();
               // Only mapped fields are written, under the column's own name. With an empty map,
               // every field is written under its lowercased name; with a non-empty map, unmapped
               // fields are dropped.
               if (columnMap.containsKey(elementName)) {
                   ColumnDescriptor column = (ColumnDescriptor) columnMap.get(elementName);
                   String value = row.getAt(elementName, 0);

                   // a DATE column keeps only the date part
                   if (column.getDataType() == java.sql.Types.DATE && value != null && value.length() > 10) {
                       this.context.setOutputValueAt(column.getName(), value.substring(0, 10), 0);
                   } else {
                       this.context.setOutputValueAt(column.getName(), value, 0);
                   }
               } else if (columnMap.size() == 0) {
                   this.context.setOutputValueAt(elementName, row.getAt(elementName, 0), 0);
               }
           }

           // Written even when empty, so each row carries the token seen on it.
           this.context.setOutputValue("nextpagetoken", npt);
           resultsSoFar++;

           // Emit the row
           this.context.pushRow();
       }
   }

   /**
    * Gets the value for the specified parameter. This value can either be specified in the
    * statement or in the context.
    *
    * @param paramName the name of the parameter whose value is to be resolved.
    */
   protected String resolveParam(String paramName) throws DriverException {
       String paramValue = null;

       // Get the value of the parameter
       if (this.query != null) {
           // INSERT statements read from the inserted values, and other statements read from the
           // WHERE criteria. Procedure calls and bare operations use only the context property.
           if (this.query.getQueryType() == QueryType.INSERT) {
               paramValue = ConfigParser.getValue(this.query.getStatement().getInsertValues(), paramName);
           } else if (!this.query.isProcedureCall()) {
               paramValue = ConfigParser.getCriteriaValue(this.query.getStatement().getCriteria(), paramName);
           }
       }

       // Fall back to the context's value
       if (SettingsUtil.isEmpty(paramValue)) {
           // An empty statement value also falls back here, so the context property fills gaps in
           // both cases.
           paramValue = this.context.getProperty(paramName);
       }

       // Return the value
       return paramValue;
   }
};
