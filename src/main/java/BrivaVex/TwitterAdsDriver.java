/*
 * Implements a JDBC Driver for a Twitter Ads source. acceptsURL decides which URLs belong to it: a
 * long or a short prefix, optionally placed behind a product scheme. connect turns such a URL plus
 * Properties into settings tables and an initialized TwitterAdsConnection. getPropertyInfo reports
 * connection properties for tools. Keys from the Properties object and from the URL tail are
 * normalized the same way and may be checked against a known-name set. URL entries are applied
 * after supplied properties, so they win on a shared key. The static runtimeKey, shared by every
 * instance, fills rtk when a connection gives none.
 */
package BrivaVex;

import cdata.jdbc.twitterads.TwitterAdsConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * validateProperty, which connect calls but this class does not declare, must come from BaseDriver
 * or one of its supertypes.
 */
public class TwitterAdsDriver extends BaseDriver implements Driver {

  /**
   * Holds the same array object as ProductRegistry.productNames, not a copy, so changes to that
   * array's elements show up here. Every loop in this class starts at index 1 and treats each
   * entry as a scheme placed in front of the JDBC prefix, joined with a colon.
   */
  private static final String[] schemePrefixes = ProductRegistry.productNames;

  /**
   * Public and static, so one value is shared by every driver instance loaded by the same class
   * loader. connect reads it only to fill rtk when a connection supplies no nonempty value of its
   * own.
   */
  public static String runtimeKey;

  /**
   * Only delegates to BaseDriver; any SQLException from that constructor propagates to whoever
   * creates the driver.
   */
  public TwitterAdsDriver() throws SQLException {
    super();
  }

  /**
   * Returns true when the lowercased URL starts with the long prefix, with the short prefix
   * (unless the prefix-only setting is true), or with either prefix behind a scheme entry. A null
   * or empty URL is always rejected. connect calls this first, so the rules here decide which URLs
   * connect will try to parse at all.
   */
  @Override
  public boolean acceptsURL(String url) throws SQLException {
    // The setting is reread on every call, so a change takes effect for the next acceptsURL or
    // connect. Boolean.parseBoolean treats anything other than a case-insensitive "true" as false,
    // so a missing or misspelled value keeps the short prefix allowed.
    boolean useCDataPrefix = Boolean.parseBoolean(SettingsUtil.getSetting("cdata.jdbc.useCDataPrefixOnly", "false"));
    if (url != null && !url.isEmpty()) {
      String lowerUrl = url.toLowerCase();
      // Example: "JDBC:TwitterAds:Timeout=30" lowercases to a short-prefix match and is accepted
      // only while the prefix-only setting is false. The long form is accepted whatever the
      // setting says.
      if (lowerUrl.startsWith("jdbc:cdata:twitterads:") || ((!useCDataPrefix) && lowerUrl.startsWith("jdbc:twitterads:"))) {
        return true;
      }
      // Scheme-prefixed forms are accepted with both prefixes, regardless of the prefix-only
      // setting. Entry 0 of the array is never tried. Because each candidate is compared with the
      // lowercased URL, only entries already in lowercase can ever match.
      for (int i = 1; i < schemePrefixes.length; i += 1) {
        if (lowerUrl.startsWith(schemePrefixes[i] + ":" + "jdbc:cdata:twitterads:") || lowerUrl.startsWith(schemePrefixes[i] + ":" + "jdbc:twitterads:")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Builds a fresh list of common property names on each call. Every name is already in normalized
   * form (lowercase, no spaces or underscores) because connect compares them with normalized keys.
   * connect uses the list twice: as part of the validation set, and as names to copy from the
   * supplied Properties into the connection settings with no default. Adding a name here makes it
   * both pass validation and get forwarded. A name written with uppercase letters or underscores
   * could never match a normalized key.
   */
  private static ArrayList<String> getKnownProperties() {
    ArrayList<String> result = new ArrayList<String>();
    result.add("allownormalizebitasbool");
    result.add("allowreadonlycolumnsinupdate");
    result.add("appendzerosuffixtodecimal");
    result.add("booleanasbit");
    result.add("booleancolumnsize");
    result.add("cachecommandtimeout");
    result.add("cachedbhaspoolingenabled");
    result.add("cacheoptions");
    result.add("cacheschema");
    result.add("cachestatusconnection");
    result.add("cachestatusprovider");
    result.add("cachetransactionsize");
    result.add("charset");
    result.add("checkpromptmode");
    result.add("class");
    result.add("clientculture");
    result.add("connecttimeout");
    result.add("contentbidiformatstr");
    result.add("convertdatetimetogmt");
    result.add("culture");
    result.add("customizeddefaultcatalogname");
    result.add("customizeddefaultschemaname");
    result.add("customizedlog");
    result.add("database");
    result.add("datestringformat");
    result.add("datetimestringformat");
    result.add("dbtable");
    result.add("decimalroundingmode");
    result.add("defaultbinarysize");
    result.add("defaultcolumnsize");
    result.add("defaultdecimalprecision");
    result.add("defaultdecimalscale");
    result.add("defaultlongvarcharcolumnsize");
    result.add("defaulttimestampscale");
    result.add("disabletelemetry");
    result.add("driver");
    result.add("driverconfigonly");
    result.add("emptydatevalue");
    result.add("enabledscripttypes");
    result.add("enableexecspschemaonlyquery");
    result.add("enableloosecriteriaevaluation");
    result.add("enablemultipesyncs");
    result.add("enablepowerbicriteriamodifier");
    result.add("encalgo");
    result.add("enciv");
    result.add("enckey");
    result.add("enckeylen");
    result.add("excludeembeddedschemas");
    result.add("executestoredprocforschema");
    result.add("fetchsize");
    result.add("hideconnectionstringinlog");
    result.add("hidecustomerdatainexceptions");
    result.add("hideproperties");
    result.add("httpversion");
    result.add("identifierquotestring");
    result.add("ignoretypeerrors");
    result.add("ignoretypes");
    result.add("includespresultcolumns");
    result.add("includesynonyms");
    result.add("invariantdecimalstring");
    result.add("jar");
    result.add("javatruststorepassword");
    result.add("javatruststorepath");
    result.add("javatruststoreprovider");
    result.add("javatruststoretype");
    result.add("jdbcdriverclassname");
    result.add("jdbcurl");
    result.add("logprefix");
    result.add("maxbinarysize");
    result.add("maxkeycolumnsize");
    result.add("maxprecision");
    result.add("maxthreads");
    result.add("metadatabidiformatstr");
    result.add("metadatasources");
    result.add("minimumdatetime");
    result.add("oauthencryptkey");
    result.add("oauthgranttype");
    result.add("oauthrefreshcontext");
    result.add("odadriverclass");
    result.add("odajndiname");
    result.add("odapassword");
    result.add("odapropertyconfigid");
    result.add("odaurl");
    result.add("odauser");
    result.add("oemkey");
    result.add("password");
    result.add("platformsslvalidatormode");
    result.add("pli");
    result.add("preferreddateformats");
    result.add("preferredtimeformats");
    result.add("preloaddatalocation");
    result.add("prompt");
    result.add("providerpermissions");
    result.add("pwd");
    result.add("query");
    result.add("querycache");
    result.add("queryenginemode");
    result.add("readonly");
    result.add("refreshmetadataonschemadiscovery");
    result.add("remarksreporting");
    result.add("replaceinvaliddateswithnull");
    result.add("replaceinvalidvalueswithnull");
    result.add("replicateignoredeletederrors");
    result.add("replicateinterval");
    result.add("replicatestartdate");
    result.add("reportmetadataexceptions");
    result.add("returncatalog");
    result.add("returnschema");
    result.add("returnviewsastables");
    result.add("rowsetbuffer");
    result.add("schemacacheduration");
    result.add("scope");
    result.add("selectmethod");
    // Normalization strips only spaces and underscores, so the dot survives. A supplied key
    // "Serialization.Format" reduces to exactly this entry.
    result.add("serialization.format");
    result.add("setbigstringtryclob");
    result.add("sqldbmsname");
    result.add("sslcert");
    result.add("state");
    result.add("supportaccesslinkedmode");
    result.add("supportenhancedsql");
    result.add("supportnativedatatype");
    result.add("supportscatalogsintabledefinitions");
    result.add("supportsschemasintabledefinitions");
    result.add("testpooledconnection");
    result.add("throwskeynotfound");
    result.add("timestringformat");
    result.add("tokenstorecontext");
    result.add("transactionasbatch");
    result.add("uid");
    result.add("url");
    result.add("usecacheinaccesslinkedmode");
    result.add("usecolumnlabelascolumnname");
    result.add("useinternalsecurityapi");
    result.add("useplatformsslvalidator");
    result.add("user");
    result.add("useragent");
    result.add("userid");
    result.add("username");
    result.add("userviewsschemaname");
    result.add("validatestoredprocedureparameters");
    result.add("webservertimeout");
    return result;
  }

  /**
   * Returns null for a URL that acceptsURL rejects, as the JDBC Driver contract expects, so
   * DriverManager can try other drivers. Otherwise it strips the prefix to get a connection string
   * and gathers the supplied Properties into three tables. It then overlays entries parsed from
   * the connection string, adds the rtk and config flags, and builds and initializes the
   * connection. Failures inside the final try block are converted by
   * ConnectionHelper.toSQLException.
   */
  @Override
  public Connection connect(String url, Properties oSuppliedProps) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }

    // Product-specific names accepted by validation. The common list is merged in below, so a
    // single set covers both. All entries are lowercase, with no spaces or underscores, to match
    // normalized keys.
    HashSet<String> knownProps = new HashSet<String>();
    knownProps.add("accountid");
    knownProps.add("adsapiversion");
    knownProps.add("authkey");
    knownProps.add("authtoken");
    knownProps.add("autocache");
    knownProps.add("browsableschemas");
    knownProps.add("cacheconnection");
    knownProps.add("cachedriver");
    knownProps.add("cachelocation");
    knownProps.add("cachemetadata");
    knownProps.add("cachetolerance");
    knownProps.add("callbackurl");
    knownProps.add("connectionlifetime");
    knownProps.add("connectonopen");
    knownProps.add("firewallautodetect");
    knownProps.add("firewallpassword");
    knownProps.add("firewallport");
    knownProps.add("firewallserver");
    knownProps.add("firewalltype");
    knownProps.add("firewalluser");
    knownProps.add("initiateoauth");
    knownProps.add("ispremiumtwitter");
    knownProps.add("location");
    knownProps.add("logfile");
    knownProps.add("logmodules");
    knownProps.add("maxlogfilecount");
    knownProps.add("maxlogfilesize");
    knownProps.add("maxratelimitdelay");
    knownProps.add("maxrows");
    knownProps.add("oauthaccesstoken");
    knownProps.add("oauthaccesstokensecret");
    knownProps.add("oauthclientid");
    knownProps.add("oauthclientsecret");
    knownProps.add("oauthexpiresin");
    knownProps.add("oauthsettingslocation");
    knownProps.add("oauthtokentimestamp");
    knownProps.add("oauthverifier");
    knownProps.add("offline");
    knownProps.add("other");
    knownProps.add("poolidletimeout");
    knownProps.add("poolmaxsize");
    knownProps.add("poolminsize");
    knownProps.add("poolwaittime");
    knownProps.add("proxyauthscheme");
    knownProps.add("proxyautodetect");
    knownProps.add("proxyexceptions");
    knownProps.add("proxypassword");
    knownProps.add("proxyport");
    knownProps.add("proxyserver");
    knownProps.add("proxyssltype");
    knownProps.add("proxyuser");
    knownProps.add("pseudocolumns");
    knownProps.add("rtk");
    knownProps.add("searchterms");
    knownProps.add("sslservercert");
    knownProps.add("streampagesize");
    knownProps.add("streamreadduration");
    knownProps.add("streamtimeout");
    knownProps.add("tables");
    knownProps.add("timeout");
    knownProps.add("useapponlyauthentication");
    knownProps.add("useasyncapi");
    knownProps.add("useconnectionpooling");
    knownProps.add("userdefinedviews");
    knownProps.add("verbosity");
    knownProps.add("views");
    // The list is kept in a local variable because the same names are reused later for copying,
    // after the definitions loop.
    ArrayList<String> commonProps = getKnownProperties();
    for(String commonProp : commonProps)
      knownProps.add(commonProp);

    // connectionString stays empty when no prefix branch applies. pdParent stays null unless a
    // scheme prefix selects product definitions. validated acts as a flag: any nonzero value means
    // names are checked.
    String connectionString = "";
    PropertyDefinitions pdParent = null;
    int validated = 1;
    boolean drvConfigOnly = false;
    // The config form must be tested before the plain long prefix, because it also starts with
    // that prefix. Otherwise "config:" would be left at the front of the connection string. An
    // empty remainder is allowed here, and drvConfigOnly later forces driverconfigonly=true into
    // the settings.
    if (url.toLowerCase().startsWith("jdbc:cdata:twitterads:config:")) {
      connectionString = url.substring("jdbc:cdata:twitterads:config:".length());
      drvConfigOnly = true;
    } else if (url.toLowerCase().startsWith("jdbc:cdata:twitterads:") && url.length() > "jdbc:cdata:twitterads:".length()) {
      connectionString = url.substring("jdbc:cdata:twitterads:".length());
    } else if (url.toLowerCase().startsWith("jdbc:twitterads:") && url.length() > "jdbc:twitterads:".length()) {
      connectionString = url.substring("jdbc:twitterads:".length());
    } else {
      // Only URLs not matched above reach this loop, which in practice means scheme-prefixed ones.
      // The short form is tested before the long one. The first matching scheme sets the remainder
      // and loads that product's PropertyDefinitions, which changes how supplied properties are
      // copied below.
      String lowerUrl = url.toLowerCase();
      for (int i = 1; i < schemePrefixes.length; i += 1) {
        String prefix = schemePrefixes[i] + ":" + "jdbc:twitterads:";
        String cdataPrefix = schemePrefixes[i] + ":" + "jdbc:cdata:twitterads:";
        if (lowerUrl.startsWith(prefix)) {
          connectionString = url.substring(prefix.length());
          pdParent = ProductRegistry.getPropertyDefinitions(schemePrefixes[i]);
          break;
        } else if (lowerUrl.startsWith(cdataPrefix)) {
          connectionString = url.substring(cdataPrefix.length());
          pdParent = ProductRegistry.getPropertyDefinitions(schemePrefixes[i]);
          break;
        }
      }
    }
    // A "novalidation:" prefix turns off the check of property names against the known set.
    if (connectionString.startsWith("novalidation:")) {
      // The check runs after prefix and scheme stripping, so the marker must come right after the
      // JDBC prefix, as in "jdbc:twitterads:novalidation:Timeout=30;". Unlike the prefix checks
      // above, this match is case-sensitive.
      validated = 0;
      connectionString = connectionString.substring("novalidation:".length());
    }
    // connectProps holds every supplied property under its normalized key and is later handed to
    // the initializer. OAuthSettings receives every supplied and URL entry unfiltered.
    // connectionSettings receives only what the copy rules let through, plus all URL entries.
    Properties connectProps = new Properties();
    Hashtable<String, Object> connectionSettings = new Hashtable<String, Object>();
    Hashtable<String, Object> OAuthSettings = new Hashtable<String, Object>();
    // When ConnectionManager already has options for this exact connection string, the supplied
    // Properties are skipped entirely: no validation, no copying. connectProps then reaches the
    // initializer empty, and only the URL entries fill the settings.
    boolean uriInitializedOptions = ConnectionManager.getInstance().findOptions(connectionString) != null;
    if (!uriInitializedOptions) {
      for(Object oProp : oSuppliedProps.keySet()) {
        // Keys are normalized in two steps. Example: "OAuth Client_Id" becomes "oauthclient_id"
        // after spaces are removed and the key is lowercased, then "oauthclientid" once the
        // underscores go. Values are stored exactly as supplied, neither trimmed nor converted.
        String key = ((String) oProp).replace(" ", "").toLowerCase();
        // The check runs after lowercasing, so the _persist_ prefix matches in any case. Such keys
        // keep their underscores and skip validation: "_PERSIST_Token" is stored as
        // "_persist_token".
        if (!key.startsWith("_persist_"))
        {
          key = key.replace("_", "");
          // This call sits outside the try block below. Whatever it throws for a supplied property
          // therefore propagates unchanged, while the same check on URL entries goes through
          // toSQLException.
          if (validated != 0)
            validateProperty(knownProps, key.toLowerCase());
        }
        connectProps.put(key, oSuppliedProps.get(oProp));
        OAuthSettings.put(key, oSuppliedProps.get(oProp));
        // Only a scheme-selected product copies every supplied property straight into
        // connectionSettings. Without a scheme, supplied values reach connectionSettings only
        // through the definition and common-name loops below.
        if (pdParent != null) {
          putProperty(connectionSettings, key, connectProps.get(key));
        }
      }

      // propertyDefinitionsUsed records whether pdParent came from a scheme prefix. When it is
      // false the generic jdbc definitions are in use, which switches on the isEnabled filter
      // below.
      boolean propertyDefinitionsUsed = true;
      if (pdParent == null) {
        pdParent = ProductRegistry.getPropertyDefinitions("jdbc");
        propertyDefinitionsUsed = false;
      }
      // Missing generic definitions end connect with an SQLException before any connection is
      // built. The exception is thrown outside the try block, so toSQLException does not wrap it.
      if (pdParent == null) {
        throw new SQLException("No property definitions found for product: " + "jdbc");
      } else {
        // With the generic definitions, only entries flagged by isEnabled() are copied.
        while (pdParent.next()) {
          // The condition reduces to propertyDefinitionsUsed || isEnabled(): with scheme
          // definitions every entry is copied, with generic ones only enabled entries.
          if (!(!propertyDefinitionsUsed & !pdParent.isEnabled())) {
            // Field 0 is the property name, lowercased to look up the normalized key, and field 3
            // is passed as the default. Example: an entry named Timeout with default "60" copies a
            // supplied timeout value, or stores "60" when none was supplied.
            copyProperty(connectionSettings, pdParent.getField(0), connectProps, pdParent.getField(0).toLowerCase(), pdParent.getField(3));
          }
        }
        // Common names get a null default, so they appear in connectionSettings only when the
        // caller actually supplied them.
        for(String commonProp : commonProps) {
          copyProperty(connectionSettings, commonProp, connectProps, commonProp.toLowerCase(), null);
        }
      }
    }

    try {
      // The resolved string is parsed here and is also passed to createConnectionSettings below,
      // so both steps see the same resolved form.
      String suppliedUserPrompt = ConnectionHelper.resolveConnectionString(connectionString);
      // The result is a Hashtable, so the loop below visits entries in no particular order, not in
      // URL order.
      Hashtable<String, String> prompts = ConfigParser.parse(suppliedUserPrompt);
      for (Enumeration<String> e = prompts.keys(); e.hasMoreElements(); ) {
        String key = e.nextElement();
        // Values are trimmed. Keys lose their spaces through the replace below, and the same
        // _persist_ and underscore rules used for supplied properties apply to them.
        String value = prompts.get(key).trim();
        key = key.replace(" ", "").toLowerCase();
        if (!key.startsWith("_persist_"))
        {
          key = key.replace("_", "");
          if (validated != 0)
            validateProperty(knownProps, key.toLowerCase());
        }
        // URL entries are written after the supplied properties, so on a shared key the URL wins.
        // Example: Properties timeout=90 and URL "Timeout=30" leave "30" in both
        // connectionSettings and OAuthSettings, while connectProps still holds 90.
        connectionSettings.put(key, value);
        OAuthSettings.put(key, value);
      }
      // runtimeKey is used only when no rtk was given or the given value is empty. A nonempty rtk
      // from the URL or the Properties is kept.
      if (runtimeKey != null && (connectionSettings.get("rtk") == null || connectionSettings.get("rtk").toString().isEmpty())) {
        connectionSettings.put("rtk", runtimeKey);
      }
      // Set last, so the config form always overrides any driverconfigonly value that came from
      // the URL or the Properties.
      if (drvConfigOnly)
        connectionSettings.put("DriverConfigOnly".toLowerCase(), "true");

      // The factory returns Object, which is cast to ConnectionSettings. If it returned any other
      // type, the ClassCastException would be converted by the catch below.
      Object connectionInformation = ConnectionManager.getInstance().createConnectionSettings("JDBC Driver", suppliedUserPrompt, connectionSettings, OAuthSettings);
      TwitterAdsConnection conn = new TwitterAdsConnection((ConnectionSettings) connectionInformation);
      // The initializer receives this driver and connectProps. The full original URL, including
      // any scheme and prefix, is then recorded on it before the connection is returned.
      ConnectionInitializer ci = ConnectionHelper.getInitializer(conn);
      ci.initialize(this, connectProps);
      ci.setUrl(url);
      return conn;
    } catch (Exception e) {
      throw ConnectionHelper.toSQLException(e);
    }
  }

  /**
   * Together with getMinorVersion, reports a fixed driver version of 26.0.
   */
  @Override
  public int getMajorVersion() {
    return 26;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  /**
   * Reports connection properties. For a scheme-prefixed URL it returns that product's definitions
   * directly. Otherwise it returns a fixed list whose values come from the URL connection string
   * first, then from pconnProps under the lowercase key, then from a built-in default. URL entries
   * whose names are not in the fixed list are never reported.
   */
  @SuppressWarnings("unused")
  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties pconnProps) throws SQLException {
    // A null Properties is replaced with an empty one, so every getProperty call below falls back
    // to its default.
    if (pconnProps == null) {
      pconnProps = new Properties();
    }
    String connectionString = "";
    // Same prefix stripping as in connect. Scheme-prefixed URLs return early from the loop below
    // and never reach the parsing step.
    if (url.toLowerCase().startsWith("jdbc:cdata:twitterads:") && url.length() > "jdbc:cdata:twitterads:".length()) {
      connectionString = url.substring("jdbc:cdata:twitterads:".length());
    } else if (url.toLowerCase().startsWith("jdbc:twitterads:") && url.length() > "jdbc:twitterads:".length()) {
      connectionString = url.substring("jdbc:twitterads:".length());
    } else {
      String lowerUrl = url.toLowerCase();
      for (int i = 1; i < schemePrefixes.length; i += 1) {
        if (lowerUrl.startsWith(schemePrefixes[i] + ":" + "jdbc:twitterads:") || lowerUrl.startsWith(schemePrefixes[i] + ":" + "jdbc:cdata:twitterads:")) {
          // pconnProps and the connection string are not consulted in this case; the report
          // depends only on the product's PropertyDefinitions.
          PropertyDefinitions def = ProductRegistry.getPropertyDefinitions(schemePrefixes[i]);
          return buildPropertyInfo(def);
        }
      }
    }
    // Starts empty, so a URL without a connection string yields only values from pconnProps or the
    // defaults.
    Hashtable<String, String> configFileSettings = new Hashtable<String, String>();
    if (url != null && (url.toLowerCase().startsWith("jdbc:twitterads:") || url.toLowerCase().startsWith("jdbc:cdata:twitterads:"))) {
      // Resolution and parse errors are converted through toSQLException, as in connect.
      try {
        String suppliedUserPrompt = ConnectionHelper.resolveConnectionString(connectionString);
        configFileSettings = ConfigParser.parse(suppliedUserPrompt);
      } catch (Exception e) { throw ConnectionHelper.toSQLException(e); }
    }
    // Keys are normalized by removing spaces and lowercasing only; underscores stay. So "Account
    // Id=7" matches AccountId, but "Account_Id=7" does not.
    Hashtable configFileInformation = new Hashtable();
    for (Enumeration<String> e = configFileSettings.keys(); e.hasMoreElements(); ) {
      String key = e.nextElement();
      String value = configFileSettings.get(key).trim();
      // Each URL entry becomes a Property with required false and no description or choices. The
      // blocks below fill in those fields while keeping the URL value.
      configFileInformation.put(key.replace(" ", "").toLowerCase(), new Property(key, value, false, null, null));
    }
    List<Property> infos = new ArrayList<Property>();
    // These are scratch variables. Each block below reassigns all of them before use, so no value
    // carries over from one property to the next.
    String name = ""; String value = ""; String description = ""; String[] choices = null; boolean required = false;
    Property info;
    String key;

    // Each block follows the same pattern. It sets the display name, the value from pconnProps or
    // a default, the description, the choices and the required flag, then looks up the lowercased
    // name among the URL entries. A matching URL entry keeps its own value and has the other
    // fields overwritten; otherwise a new Property is built. Every block appends exactly one
    // entry, so the report order is the block order.
    name = "AccountId";
    value = pconnProps.getProperty("accountid", "").toString();
    description = "Identifier of the advertising account. This Id is used to get analytic stats for the account that is identified by this Id. The AddAccounts view can be used to list available accounts with their specific Ids.";
    // Splitting an empty string yields a one-element array holding "". Any one-element result is
    // stored as null, which means free text rather than a list of choices.
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    // Example: URL "AccountId=7" with pconnProps accountid=9 reports 7, because the URL Property's
    // value is never replaced. Without the URL entry the block reports 9, and with neither it
    // reports the empty default.
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "AdsAPIVersion";
    // pconnProps is read only under the lowercase key. A Properties object holding "AdsAPIVersion"
    // is therefore not seen, and the default "11" is reported.
    value = pconnProps.getProperty("adsapiversion", "11").toString();
    description = "The current version of Twitter API.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "UseAppOnlyAuthentication";
    value = pconnProps.getProperty("useapponlyauthentication", "False").toString();
    description = "A boolean that indicates whether or not you would like to use app-only authentication.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "InitiateOAuth";
    value = pconnProps.getProperty("initiateoauth", "OFF").toString();
    description = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
    // Three comma-separated names give a three-element choices array, which is kept. The reported
    // value is not checked against the list.
    choices = "OFF,REFRESH,GETANDREFRESH".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "OAuthClientId";
    value = pconnProps.getProperty("oauthclientid", "").toString();
    description = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
    choices = "".split(",");
    // OAuthClientId and the OAuth secret and token entries that follow are reported with required
    // true. connect in this class never reads that flag.
    required = true;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "OAuthClientSecret";
    value = pconnProps.getProperty("oauthclientsecret", "").toString();
    description = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
    choices = "".split(",");
    required = true;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "OAuthAccessToken";
    value = pconnProps.getProperty("oauthaccesstoken", "").toString();
    description = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
    choices = "".split(",");
    required = true;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "OAuthAccessTokenSecret";
    value = pconnProps.getProperty("oauthaccesstokensecret", "").toString();
    description = "The OAuth access token secret for connecting using OAuth.";
    choices = "".split(",");
    required = true;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "OAuthSettingsLocation";
    // In the Java literal each doubled backslash is one character, so the reported default
    // contains single backslashes. The %APPDATA% text is reported literally and is not expanded
    // here.
    value = pconnProps.getProperty("oauthsettingslocation", "%APPDATA%\\Acme\\TwitterAds Data Provider\\OAuthSettings.txt").toString();
    description = "Specifies the location of the settings file where OAuth values are saved.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "CallbackURL";
    value = pconnProps.getProperty("callbackurl", "").toString();
    description = "Identifies the URL users return to after authenticating to Twitter Ads via OAuth (Custom OAuth applications only).";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "OAuthVerifier";
    value = pconnProps.getProperty("oauthverifier", "").toString();
    description = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "AuthToken";
    value = pconnProps.getProperty("authtoken", "").toString();
    description = "The authentication token used to request and obtain the OAuth Access Token.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "AuthKey";
    value = pconnProps.getProperty("authkey", "").toString();
    description = "The authentication secret used to request and obtain the OAuth Access Token.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "OAuthExpiresIn";
    value = pconnProps.getProperty("oauthexpiresin", "").toString();
    description = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "OAuthTokenTimestamp";
    value = pconnProps.getProperty("oauthtokentimestamp", "").toString();
    description = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "SSLServerCert";
    value = pconnProps.getProperty("sslservercert", "").toString();
    description = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "FirewallAutoDetect";
    value = pconnProps.getProperty("firewallautodetect", "False").toString();
    description = "TBD.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "FirewallType";
    value = pconnProps.getProperty("firewalltype", "NONE").toString();
    description = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
    // Four choices are reported, with NONE as the default value.
    choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "FirewallServer";
    value = pconnProps.getProperty("firewallserver", "").toString();
    description = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "FirewallPort";
    // Numeric defaults such as this "0" are plain strings; nothing in this method parses them or
    // checks their range.
    value = pconnProps.getProperty("firewallport", "0").toString();
    description = "Specifies the TCP port to be used for a proxy-based firewall.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "FirewallUser";
    value = pconnProps.getProperty("firewalluser", "").toString();
    description = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "FirewallPassword";
    value = pconnProps.getProperty("firewallpassword", "").toString();
    description = "Specifies the password of the user account authenticating to a proxy-based firewall.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ProxyAutoDetect";
    value = pconnProps.getProperty("proxyautodetect", "False").toString();
    description = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ProxyServer";
    value = pconnProps.getProperty("proxyserver", "").toString();
    description = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ProxyPort";
    value = pconnProps.getProperty("proxyport", "80").toString();
    description = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ProxyAuthScheme";
    value = pconnProps.getProperty("proxyauthscheme", "BASIC").toString();
    description = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
    // Five choices form the list, with BASIC as the default.
    choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ProxyUser";
    value = pconnProps.getProperty("proxyuser", "").toString();
    description = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ProxyPassword";
    value = pconnProps.getProperty("proxypassword", "").toString();
    description = "Specifies the password of the user specified in the ProxyUser connection property.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ProxySSLType";
    value = pconnProps.getProperty("proxyssltype", "AUTO").toString();
    description = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
    choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ProxyExceptions";
    value = pconnProps.getProperty("proxyexceptions", "").toString();
    description = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "Logfile";
    value = pconnProps.getProperty("logfile", "").toString();
    description = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "Verbosity";
    // The value is reported as a string. The 1 to 5 range named in the description is not enforced
    // here.
    value = pconnProps.getProperty("verbosity", "1").toString();
    description = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "LogModules";
    value = pconnProps.getProperty("logmodules", "").toString();
    description = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "MaxLogFileSize";
    value = pconnProps.getProperty("maxlogfilesize", "100MB").toString();
    description = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "MaxLogFileCount";
    // A negative default is reported verbatim as "-1"; MaxRows below works the same way.
    value = pconnProps.getProperty("maxlogfilecount", "-1").toString();
    description = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "Location";
    value = pconnProps.getProperty("location", "%APPDATA%\\Acme\\TwitterAds Data Provider\\Schema").toString();
    description = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "BrowsableSchemas";
    value = pconnProps.getProperty("browsableschemas", "").toString();
    description = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "Tables";
    value = pconnProps.getProperty("tables", "").toString();
    description = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "Views";
    value = pconnProps.getProperty("views", "").toString();
    description = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "AutoCache";
    value = pconnProps.getProperty("autocache", "False").toString();
    description = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "CacheDriver";
    value = pconnProps.getProperty("cachedriver", "").toString();
    description = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "CacheConnection";
    value = pconnProps.getProperty("cacheconnection", "").toString();
    description = "Specifies the connection string for the specified cache database.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "CacheLocation";
    value = pconnProps.getProperty("cachelocation", "%APPDATA%\\Acme\\TwitterAds Data Provider").toString();
    description = "Specifies the path to the cache when caching to a file.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "CacheTolerance";
    // As with the other defaults, "600" is used only when neither the URL nor pconnProps supplies
    // cachetolerance.
    value = pconnProps.getProperty("cachetolerance", "600").toString();
    description = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "Offline";
    value = pconnProps.getProperty("offline", "False").toString();
    description = "Gets the data from the specified cache database instead of live Twitter Ads data.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "CacheMetadata";
    value = pconnProps.getProperty("cachemetadata", "False").toString();
    description = "Determines whether the provider caches table metadata to a file-based cache database.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ConnectionLifeTime";
    value = pconnProps.getProperty("connectionlifetime", "0").toString();
    description = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "ConnectOnOpen";
    value = pconnProps.getProperty("connectonopen", "False").toString();
    description = "Specifies whether the provider establishes a connection to Twitter Ads immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "IsPremiumTwitter";
    value = pconnProps.getProperty("ispremiumtwitter", "false").toString();
    description = "Specifies if is Twitter Premium account. This is false by default.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "MaxRateLimitDelay";
    value = pconnProps.getProperty("maxratelimitdelay", "60").toString();
    description = "The maximum amount of time to delay (in seconds) before submitting a request if it would be rate limited.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "MaxRows";
    value = pconnProps.getProperty("maxrows", "-1").toString();
    description = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "Other";
    value = pconnProps.getProperty("other", "").toString();
    description = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "PoolIdleTimeout";
    value = pconnProps.getProperty("poolidletimeout", "60").toString();
    description = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "PoolMaxSize";
    value = pconnProps.getProperty("poolmaxsize", "100").toString();
    description = "Specifies the maximum number of connections allowed in the connection pool.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "PoolMinSize";
    value = pconnProps.getProperty("poolminsize", "1").toString();
    description = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "PoolWaitTime";
    value = pconnProps.getProperty("poolwaittime", "60").toString();
    description = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "PseudoColumns";
    value = pconnProps.getProperty("pseudocolumns", "").toString();
    description = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "RTK";
    // Reports rtk only from the URL or pconnProps; the static runtimeKey that connect falls back
    // to is not reflected here.
    value = pconnProps.getProperty("rtk", "").toString();
    description = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "SearchTerms";
    value = pconnProps.getProperty("searchterms", "").toString();
    description = "Default SearchTerms if none are specified. Used for some tables such as Tweets where SearchTerms may be specified.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "StreamPageSize";
    value = pconnProps.getProperty("streampagesize", "50").toString();
    description = "The number of results to return per page of data retrieved from the Twitter stream.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "StreamReadDuration";
    value = pconnProps.getProperty("streamreadduration", "0").toString();
    description = "This property represents the maximum time to read streaming data, in seconds.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "StreamTimeout";
    value = pconnProps.getProperty("streamtimeout", "0").toString();
    description = "The maximum number of seconds to continue waiting for results while streaming. When this value is reached and no tweets are returned, then the connection will be closed.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "Timeout";
    value = pconnProps.getProperty("timeout", "60").toString();
    description = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "UseAsyncAPI";
    // Defaults are reported exactly as written, so this entry shows lowercase "false" while others
    // show "False".
    value = pconnProps.getProperty("useasyncapi", "false").toString();
    description = "This field sets whether the Twitter Ads Asynchronous API is enabled.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "UseConnectionPooling";
    value = pconnProps.getProperty("useconnectionpooling", "False").toString();
    description = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    name = "UserDefinedViews";
    value = pconnProps.getProperty("userdefinedviews", "").toString();
    description = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
    choices = "".split(",");
    required = false;
    key = name.toLowerCase();
    if (configFileInformation.containsKey(key)) {
      info = (Property)configFileInformation.get(key);
      info.description = description;
      info.name = name;
      info.required = required;
      info.choices = (choices.length == 1) ? null : choices;
    } else {
      info = new Property(name, value, required, description, (choices.length == 1) ? null : choices);
    }
    infos.add(info);

    // The collected Property objects are converted in list order through createPropertyInfo.
    List<DriverPropertyInfo> oInfo = new ArrayList<DriverPropertyInfo>();
    for (int i = 0; i < infos.size(); i++) {
      info = infos.get(i);
      name = info.name;
      // A name equal to user or password, ignoring case, gets a trailing space before it is
      // reported. The stored Property name is left unchanged.
      if (name.equalsIgnoreCase("user")) {
        name += " ";
      } else if (name.equalsIgnoreCase("password")) {
        name += " ";
      }
      oInfo.add(createPropertyInfo(name, info.value, info.required, info.description, info.choices));
    }
    // Passing a zero-length array lets toArray allocate one of the exact size.
    return oInfo.toArray(new DriverPropertyInfo[0]);
  }

  /**
   * Walks PropertyDefinitions with next() until it returns false and maps each row by field
   * position: 0 name, 3 value, 4 choices, 5 description, 6 required. The walk advances the
   * definitions cursor, just as connect does when copying.
   */
  private DriverPropertyInfo[] buildPropertyInfo(PropertyDefinitions pdParent) {
    List<DriverPropertyInfo> oInfo = new ArrayList<DriverPropertyInfo>();
    while (pdParent.next()) {
      // Choices are split only when the field contains a comma. So "A,B" gives two choices, while
      // a single word or an empty field gives null, in line with the one-element rule in
      // getPropertyInfo.
      String choices = pdParent.getField(4);
      // required is true only when field 6 is "true" in any letter case; any other text counts as
      // false.
      oInfo.add(createPropertyInfo(pdParent.getField(0), pdParent.getField(3), pdParent.getField(6).equalsIgnoreCase("true"), pdParent.getField(5), choices.indexOf(",") > -1 ? choices.split(",") : null));
    }
    // Because the array passed in already has the right size, toArray fills and returns that same
    // array.
    return oInfo.toArray(new DriverPropertyInfo[oInfo.size()]);
  }

  /**
   * Copies one setting from the normalized Properties into the table under key. It prefers a
   * supplied value and falls back to altValue when one is given. With no supplied value and a null
   * altValue nothing is written, so any earlier entry under that key stays.
   */
  private static void copyProperty(Hashtable<String, Object> ht, String name, Properties p, String key, String altValue) {
    Object oValue = p.get(key);
    // CustomizedLog is handled apart. A supplied value is stored as the raw object without
    // toString, no default is ever applied, and the method returns before the other branches.
    if (SettingsUtil.namesMatch("CustomizedLog", key)) {
      if (p.containsKey(key)) {
        ht.put(key, oValue);
      }
      return;
    }
    // Stream values are stored as the object itself; toString would give only the object's default
    // string form, not its content.
    if (oValue instanceof InputStream) {
      ht.put(key, oValue);
    }
    else if (p.containsKey(key)) {
      // Other supplied values are flattened to their String form, so a supplied Integer 30 is
      // stored as "30".
      ht.put(key, oValue.toString());
    }
    else if (altValue != null) {
      ht.put(key, altValue);
    }
  }

  /**
   * Used only for scheme-selected products. Stores one supplied value, keeping InputStream values
   * as objects and turning everything else into its String form. This is the same conversion
   * copyProperty uses, but with no default and no CustomizedLog case.
   */
  private static void putProperty(Hashtable<String, Object> ht, String key, Object oValue) {
    if (oValue instanceof InputStream) {
      ht.put(key, oValue);
    }
    else {
      ht.put(key, oValue.toString());
    }
  }

  /**
   * The DriverPropertyInfo constructor receives a null value, which is then overwritten along with
   * required, description and choices. The public fields therefore carry exactly what the caller
   * passed.
   */
  private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices) {
    DriverPropertyInfo oResult = new DriverPropertyInfo(name, null);
    oResult.value = value;
    oResult.required = required;
    oResult.description = description;
    oResult.choices = choices;
    return oResult;
  }

  /**
   * Returns false, so callers checking JDBC compliance see this driver as not compliant.
   */
  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  /**
   * Always throws SQLFeatureNotSupportedException, so callers cannot obtain a parent
   * java.util.logging Logger from this driver.
   */
  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("Not supported yet.");
  }

  /**
   * Mutable holder for one reported property. Instances made from URL entries start with only a
   * name and a value and are completed in place by the blocks in getPropertyInfo. It is a
   * non-static inner class, so each instance keeps a reference to the driver that created it.
   */
  class Property 
  {
    public String name; public String value; public boolean required; public String description; public String[] choices;
    public Property(String name, String value, boolean required, String description, String[] choices) {
      this.name = name; this.value = value; this.required = required; this.description = description; this.choices = choices;
    }
  }

}
