/*
 * Shared base for query handlers: initialize reads settings from the OperationContext in params,
 * resolves the parsed query and its parameter schema, and builds the TwitterClient that
 * fetchResponse sends requests through. getParameter looks a name up in the INSERT values or the
 * query criteria before falling back to schema defaults and connection properties. The fetchPages
 * methods configure a JsonPager from the context's aggregate and element-map lists, parse a
 * response body and raise an error when it yields no rows and fails validation, or when its first
 * row carries an error message. params must be assigned before initialize, and initialize must run
 * before the other methods.
 */
package BrivaVex;

import java.util.Hashtable;

public class BaseTwitterQuery
{
	protected OperationContext params = null;
	protected TwitterClient authenticator = null;
	protected SqlParser query = null;
	protected SchemaInfo queryResult = null;
	protected String adsApiVersion;

	protected void initialize() throws DriverException
	{
		// The Ads API version falls back to "11" when the AdsAPIVersion property is empty.
		adsApiVersion = SettingsUtil.defaultIfEmpty (params.getProperty("AdsAPIVersion"), "11");
		query = (SqlParser)params.getObject ("query");

		// Only a non-simple query loads a parameter schema; otherwise queryResult stays null, and
		// getParameter reads it only in its branch for non-simple, non-INSERT queries.
		if (null != query && !query.isSimple())
			queryResult = ConfigParser.loadParameters (params,
				query.getStatement().getSource());

		String token = params.getProperty ("token");
		String secretKey = params.getProperty ("secret_key");
		boolean appOnly = false;

		// An empty use_app_only_authentication leaves app-only mode off; otherwise the value is
		// parsed as a boolean with false as the fallback.
		if (!SettingsUtil.isEmpty (
			params.getProperty ("use_app_only_authentication")))
		{
			appOnly = SettingsUtil.toBoolean (
				params.getProperty ("use_app_only_authentication"),
				false);
		}
		this.authenticator = new TwitterClient (this.params);

		// Passes when token and secret are both set, or when app-only mode is on and the token is
		// set; e.g. app-only with a token but no secret passes, while app-only with no token, or a
		// token with no secret outside app-only, reaches the OAUTH error below.
		if ((!SettingsUtil.isEmpty (token) && !SettingsUtil.isEmpty (secretKey) || appOnly) &&
			(!SettingsUtil.isEmpty (token) || !appOnly))
		{
			this.authenticator = new TwitterClient (this.params);
			return;
		}
		throw ErrorFactory.create (ErrorCategory.OAUTH,
			196611,
			"Oauth access token/secret must be specified.",
			new Object [0]);
	}

	protected String getParameter (String name) throws DriverException
	{
		String value;

		if (null != query)
		{
			// INSERT takes the value from the inserted column values, and other non-simple queries
			// from the criteria, then from the schema's info:default attribute; in both cases an
			// empty result falls back to the connection property of the same name.
			if (query.getType() == QueryType.INSERT)
				value =
					ConfigParser.findInsertValue (
						query.getStatement().getValues(),
						name);
			else
			if (query.isSimple())
				return params.getProperty (name);
			else
			{
				value = ConfigParser.findCriteriaValue (
					query.getStatement().getCriteria(), name);

				if (SettingsUtil.isEmpty (value))
					value = queryResult.get (name).
						getAttribute ("info:default");
			}
			if (SettingsUtil.isEmpty (value))
				value = this.params.getProperty (name);
			return value;
		}
		else
			return params.getProperty (name);
	}

	protected String fetchResponse (
		RequestWriter writer, HttpRequest httpClient,
			ResultRow auth, String path, String url,
				Hashtable userAgentHeader, String format)
					throws DriverException
	{
		return this.authenticator.send (
			writer, httpClient, auth, path, url, userAgentHeader,
				this.params, false, format, true);
	}

	protected void requireSuccess (String format,
		String body) throws DriverException
	{
		// Parses the body with validation on and turns any error the parser reports into a
		// DriverException, so an error body is not mistaken for an empty result.
		ResponseParser response = new ResponseParser (format,
			new HttpRequest (params.getInputRow(),
			ConfigParser.getHttpSettings(params)));

		response.setValidate (true);
		response.parse (
			SettingsUtil.encode (body));

		if (!SettingsUtil.isEmpty (response.getError()))
			throw ErrorFactory.fromMessage (response.getError());
	}

	protected void fetchPages (String body,
		String repeatPath, String format) throws DriverException
	{
		fetchPagesWithFilter (body, repeatPath, format, null);
	}

	protected void fetchPagesWithFilter (String body, String repeatPath,
		String format, PageableRequest filter) throws DriverException
	{
		Hashtable scope = new Hashtable();

		// Only when ispremiumtwitter equals "true" is the cursor read from /json/next into "next";
		// otherwise /json/next_cursor maps to "nextpage".
		if (SettingsUtil.isEqual (this.params.getProperty (
			"ispremiumtwitter"), "true"))
		{
			scope.put (
				"/json/next", "next");
		}
		else
		{

			scope.put (
				"/json/next_cursor", "nextpage");
		}
		fetchPagesFull (body, repeatPath, format, filter, scope,
			false);
	}

	protected void fetchPagesWithMap (String body,
		String repeatPath, String format,
			PageableRequest filter, Hashtable scope)
				throws DriverException
	{
		fetchPagesFull (body, repeatPath, format,
			filter, scope, false);
	}

	protected void fetchPagesFull (String body,
		String repeatPath, String format,
			PageableRequest filter, Hashtable scope,
				boolean isFinal) throws DriverException
	{
		JsonPager pager = new JsonPager (this.params);
		Hashtable aggElements = new Hashtable();

		// Aggregate paths are relative to the repeat element and are paired by index with their
		// names; e.g. repeatPath "/json/data" and xpath "/id" give the key "/json/data/id".
		// Element-map paths below follow the same rule.
		for (int i = 0; i < this.params.getCount (
			"aggregatexpaths"); ++i)
		{
			aggElements.put (
				repeatPath + this.params.getValue ("aggregatexpaths", i),
				this.params.getValue ("aggregatenames", i));
		}
		Hashtable elementMap = new Hashtable();

		for (int i = 0; i < this.params.getCount (
			"elementmapxpaths"); ++i)
		{
			elementMap.put (
				repeatPath + this.params.getValue ("elementmapxpaths", i),
				this.params.getValue ("elementmapnames", i));
		}
		pager.setFormat (format);
		pager.setAggregates (aggElements);
		pager.setElementMap (elementMap);

		// SubRepeatElement is also taken relative to repeatPath.
		if (!SettingsUtil.isEmpty (
			this.params.getProperty ("SubRepeatElement")))
		{
			pager.setSubRepeatElement (
				repeatPath + this.params.getProperty ("SubRepeatElement"));
		}

		if (!SettingsUtil.isEmpty (
			this.params.getProperty ("aggregateformat")))
		{
			pager.setAggregateFormat (
				this.params.getProperty ("aggregateformat"));
		}
		pager.setDateFormat (
			JsonPager.DEFAULT_DATE_FORMAT);

		// Only a final pass expands nested arrays and objects and keeps the raw text.
		if (isFinal)
		{
			pager.setExpandArrays (true);
			pager.setExpandObjects (true);
			pager.setKeepRaw (true);
		}
		pager.setRequest (filter);
		pager.parse (
			body, scope,
				repeatPath, true);

		// No rows may mean the body is an error response, so it is validated; when there are rows,
		// a non-empty errors_message in the first row is raised instead.
		if (pager.getRowCount() == 0)
			requireSuccess (format,
				body);
		else
		{
			if (!SettingsUtil.isEmpty (pager.getRows().get (
				0).getValue ("errors_message")))
			{
				throw ErrorFactory.fromMessage (
					pager.getRows().get (
						0).getValue (
							"errors_message"));
			}
		}
	}
}
