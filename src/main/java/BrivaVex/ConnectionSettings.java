/*
 * Connection properties plus static helpers that copy connection and system settings into a
 * ResultRow. In addConnectionProperties, optional settings are copied only when non-empty. The
 * OAuth token pair is taken from explicit values or from persisted ones, and the values it ends up
 * with are stored back on the connection under _persist_ keys before the OAuth fields are written
 * to the row. getAccessToken and getAccessTokenSecret use the same explicit-then-persisted order,
 * so they also see tokens saved by an earlier addConnectionProperties call.
 */
package BrivaVex;

public class ConnectionSettings extends ConnectionProperties {

  public ConnectionSettings(java.util.Hashtable<String, Object> settings) {
    super(settings);
  }

  /**
   * Expects the operation context to hold the ConnectionProperties under "connection".
   */
  public static void addConnectionProperties(OperationContext execSpace, ResultRow row) throws DriverException {
    ConnectionProperties connectionProperties = (ConnectionProperties) execSpace.getObject("connection");

    HttpUtils.applyProperties(row, connectionProperties);

    // Each optional setting is copied only when non-empty, so an unset property leaves any value
    // already in the row alone.
    if (!SettingsUtil.isEmpty(connectionProperties.get("MaxRateLimitDelay"))) {
      row.set("maxratelimitdelay", connectionProperties.get("MaxRateLimitDelay"));
    }

    if (!SettingsUtil.isEmpty(connectionProperties.get("CallbackUrl")))
      row.set("callbackurl", connectionProperties.get("CallbackUrl"));
    if (!SettingsUtil.isEmpty(connectionProperties.get("AuthToken")))
      row.set("authtoken", connectionProperties.get("AuthToken"));

    if (!SettingsUtil.isEmpty(connectionProperties.get("AuthKey")))
      row.set("authkey", connectionProperties.get("AuthKey"));
    if (!SettingsUtil.isEmpty(connectionProperties.get("state")))
      row.set("state", connectionProperties.get("state"));
    if(!SettingsUtil.isEmpty(connectionProperties.get("streampagesize")))
      row.set("streampagesize", connectionProperties.get("streampagesize"));
    if(!SettingsUtil.isEmpty(connectionProperties.get("streamtimeout")))
      row.set("streamtimeout", connectionProperties.get("streamtimeout"));
    if(!SettingsUtil.isEmpty(connectionProperties.get("streamreadduration")))
      row.set("streamreadduration", connectionProperties.get("streamreadduration"));

    // Explicit token values come first; persisted ones are only a fallback below.
    String oauthToken = connectionProperties.get("oauthaccesstoken");
    String oauthTokenSecret = connectionProperties.get("oauthaccesstokensecret");
    String oauthClientId = connectionProperties.get("oauthclientid");
    String oauthClientSecret = connectionProperties.get("oauthclientsecret");

    // The fallback is tried only when either half of the token pair is missing.
    if (SettingsUtil.isEmpty(oauthToken) || SettingsUtil.isEmpty(oauthTokenSecret)) {
      // Persisted tokens are reused only when both are present and were saved for the same client
      // id that is configured now; e.g. a persisted id A with a configured id B skips reuse.
      if (!SettingsUtil.isEmpty(connectionProperties.get("_persist_oauthaccesstoken"))
          && !SettingsUtil.isEmpty(connectionProperties.get("_persist_oauthaccesstokensecret"))
          && !SettingsUtil.isEmpty(connectionProperties.get("_persist_oauthclientid"))
          && !SettingsUtil.isEmpty(oauthClientId) && !SettingsUtil.isEmpty(oauthClientSecret)
          && oauthClientId.equals(connectionProperties.get("_persist_oauthclientid"))) {
        oauthToken = connectionProperties.get("_persist_oauthaccesstoken");
        oauthTokenSecret = connectionProperties.get("_persist_oauthaccesstokensecret");
      } else if (SettingsUtil.isEmpty(oauthClientId)
          || SettingsUtil.isEmpty(oauthClientSecret)) {
        // With no usable persisted tokens, a missing client id or secret is an error; when both
        // are set, the method goes on with the token pair possibly still empty.
        throw ErrorFactory.create(ErrorCategory.OAUTH, 196610,
            "The OAuthClientId and OAuthClientSecret connection properties must be specified.",
            new Object[0]);
      }
    }

    // When the row's app flag is true, the callback URL copied above moves into state and the
    // callback is replaced with a fixed URL, so this must follow that copy.
    if (SettingsUtil.toBoolean(row.get("IsCDataApp"), false)) {
      row.set("state", row.get("callbackurl"));
      row.set("callbackurl", "https://oauth.provider.example/oauth/");
    }

    // Normalizes the option to a boolean string, using false when it is unset.
    row.set("use_app_only_authentication", SettingsUtil.fromBoolean(SettingsUtil.toBoolean(connectionProperties.get("useapponlyauthentication"), false)));

    // Resolved values are written back so later calls, including getAccessToken, can fall back to
    // them; a failure to store is ignored and does not stop the request.
    if (!SettingsUtil.isEmpty(oauthToken)) {
      try {
        connectionProperties.set("_persist_oauthaccesstoken", oauthToken);
      } catch (Exception ex) {

      }
    }

    if (!SettingsUtil.isEmpty(oauthTokenSecret)) {
      try {
        connectionProperties.set("_persist_oauthaccesstokensecret", oauthTokenSecret);
      } catch (Exception ex) {

      }
    }

    if (!SettingsUtil.isEmpty(oauthClientId)) {
      try {
        connectionProperties.set("_persist_oauthclientid", oauthClientId);
      } catch (Exception ex) {

      }
    }

    // These are set even when empty, so the row carries the OAuth keys in every case.
    row.set("oauth_client_id", oauthClientId);
    row.set("oauth_client_secret", oauthClientSecret);
    row.set("token", oauthToken);
    row.set("secret_key", oauthTokenSecret);
    row.set("AdsAPIVersion", connectionProperties.get("AdsAPIVersion"));
    row.set("UseAsyncAPI", connectionProperties.get("UseAsyncAPI"));
    if (!SettingsUtil.isEmpty(connectionProperties.get("searchterms"))) {
      row.set("searchterms", connectionProperties.get("searchterms"));
    }

    // The connection's account id is only a default; a value already in the row takes precedence.
    if (SettingsUtil.isEmpty(row.get("accountid")) && !SettingsUtil.isEmpty(connectionProperties.get("accountid"))) {
      row.set("AccountId", connectionProperties.get("accountid"));
    }
  }

  /**
   * Copies each listed system property that has a non-empty value in the operation context; empty
   * ones are skipped, not cleared.
   */
  public static void copySystemProperties(ResultRow row, OperationContext execSpace) throws DriverException {
    for (int i = 0; i < SystemPropertyNames.NAMES.length; i++) {
      String name = SystemPropertyNames.NAMES[i];
      if (!SettingsUtil.isEmpty(execSpace.getProperty(name)))
        row.set(name, execSpace.getProperty(name));
    }
  }

  /**
   * Returns an empty string rather than null when no search terms are set.
   */
  public static String getSearchTerms(ConnectionProperties connectionProperties) {
    if(!SettingsUtil.isEmpty(connectionProperties.get("searchterms"))){
        return connectionProperties.get("searchterms");
    }
    return "";
  }

  /**
   * The explicit access token comes first, then the persisted copy written by
   * addConnectionProperties; the result is an empty string if neither is set.
   */
  public static String getAccessToken(ConnectionProperties connectionProperties) {
    String accessToken = "";
    if (!SettingsUtil.isEmpty(connectionProperties.get("oauthaccesstoken"))) {
      accessToken = connectionProperties.get("oauthaccesstoken");
    }

    if (SettingsUtil.isEmpty(accessToken)) {
      if (!SettingsUtil.isEmpty(connectionProperties.get("_persist_oauthaccesstoken"))) {
        accessToken = connectionProperties.get("_persist_oauthaccesstoken");
      }
    }
    return accessToken;
  }

  /**
   * Same lookup order as getAccessToken, applied to the token secret.
   */
  public static String getAccessTokenSecret(ConnectionProperties connectionProperties) {
    String accessTokenSecret = "";
    if (!SettingsUtil.isEmpty(connectionProperties.get("oauthaccesstokensecret"))) {
      accessTokenSecret = connectionProperties.get("oauthaccesstokensecret");
    }

    if (SettingsUtil.isEmpty(accessTokenSecret)) {
      if (!SettingsUtil.isEmpty(connectionProperties.get("_persist_oauthaccesstokensecret"))) {
        accessTokenSecret = connectionProperties.get("_persist_oauthaccesstokensecret");
      }
    }
    return accessTokenSecret;
  }

}
