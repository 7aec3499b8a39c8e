/*
 * Obtains OAuth credentials for a connection and stores them back in the operation context. It
 * checks that the client id and secret are set, validates the auth mode, and then runs one of
 * three flows: a client-credentials token request, an interactive callback flow, or a request made
 * with an existing auth token. After a successful request it writes the access token and secret
 * key into the context and saves it.
 */
package BrivaVex;

import java.util.Hashtable;

public class OAuthRequestListener
  implements RequestListener
{
  @Override
  public String getName()
  {
    return "";
  }

  @Override
  public void execute(OperationContext context)
    throws DriverException
  {
    TwitterClient client = new TwitterClient(context);

    if ((StringUtils.isEmpty(context.getProperty("oauth_client_id"))) || (StringUtils.isEmpty(context.getProperty("oauth_client_secret"))))
    {
      throw ErrorFactory.create(ErrorCategory.OAUTH, 196610, "The OAuthClientId and OAuthClientSecret connection properties must be specified.", new Object[0]);
    }

    // An empty authmode defaults to "Web". Upper-casing makes the check case-insensitive, so "app"
    // and "App" both select APP.
    String authMode = StringUtils.defaultIfEmpty(context.getProperty("authmode"), "Web").toUpperCase();
    if ((!authMode.equals("APP")) && (!authMode.equals("WEB")))
    {
      throw ErrorFactory.create(ErrorCategory.OAUTH, 196614, "Invalid AuthMode. Set AuthMode to 'Web' or 'App'.", new Object[0]);
    }

    client.setSuccessMessage("Twitter Authorization Successful!");
    client.setFailureMessage("Twitter Authorization Failed!");
    // The app-only setting takes precedence over authmode and uses a client_credentials grant
    // posted to the token URL.
    if (StringUtils.toBoolean(context.getProperty("use_app_only_authentication"), false))
    {
      client.setVersion("2.0");
      client.setTokenUrl("https://api.twitter.com/oauth2/token");
      Hashtable params = client.getParams();
      params.put("grant_type", "client_credentials");
      client.setParams(params);
      client.setAuthType("client");
      RequestHelper.execute(client, context, true, 0);
    } else if (authMode.equals("APP")) {
      if (!StringUtils.isEmpty(context.getProperty("callbackurl"))) {
        client.setCallbackUrl(context.getProperty("callbackurl"));
      }
      else {
        // Used when no callbackurl property is set.
        client.setCallbackUrl("http://localhost:33333/");
      }
      try
      {
        RequestHelper.execute(client, context, true, 1);
      }
      catch (DriverException ex)
      {
        // An empty response body rethrows the original error. Otherwise the message is built from
        // the first node under /errors, parsed as XML when the body starts with "<?xml", taken
        // as-is for text/plain, and parsed as JSON in every other case.
        String responseBody = client.getResponseBody();
        if (StringUtils.isEmpty(responseBody)) {
          throw ex;
        }
        if (responseBody.startsWith("<?xml")) {
          XmlParser parser = new XmlParser(context);
          parser.parse(responseBody, "/errors");
          Object errorCode = parser.getNodes().get(0).get("error@code");
          Object errorValue = parser.getNodes().get(0).get("error");

          String message = errorCode + ": " + errorValue;
          throw SqlExceptions.wrap(ex, new ErrorDetail(ErrorCategory.HTTP, 262147, message));
        }if (StringUtils.isContentType(client.getContentType(), "text/plain", false)) {
          String message = client.getContentType() + ": " + responseBody;
          throw SqlExceptions.wrap(ex, new ErrorDetail(ErrorCategory.HTTP, 262147, message));
        }
        JsonParser parser = new JsonParser(context);
        parser.parse(responseBody, "/errors");
        Object errorCode = parser.getNodes().get(0).get("code");
        Object errorValue = parser.getNodes().get(0).get("message");

        String message = errorCode + ": " + errorValue;
        throw SqlExceptions.wrap(ex, new ErrorDetail(ErrorCategory.HTTP, 262147, message));
      }
    }
    else {
      // WEB mode makes no interactive request and needs an existing authtoken.
      if (StringUtils.isEmpty(context.getProperty("authtoken"))) {
        throw ErrorFactory.create(ErrorCategory.OAUTH, 196611, "Oauth access token/secret must be specified.", new Object[0]);
      }

      client.setAccessToken(context.getProperty("authtoken"));
      RequestHelper.execute(client, context, true, 0);
    }
    // For the client_credentials grant a null token is stored as an empty string; for other grants
    // it is stored as returned.
    if (client.getGrantType().equals("client_credentials"))
      context.setProperty("access_token", StringUtils.nullToEmpty(client.getAccessToken()));
    else {
      context.setProperty("access_token", client.getAccessToken());
    }
    context.setProperty("secret_key", client.getSecretKey());
    // Called after both properties are set, so the token and secret key are saved together.
    context.save();
  }
}
