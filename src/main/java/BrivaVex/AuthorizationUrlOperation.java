package BrivaVex;

/**
 * GetOAuthAuthorizationURL: asks Twitter for a request token (with the CallbackURL, "oob" when none) and
 * gives the URL where the user authorizes it, with the token (AuthToken) and its secret (AuthKey).
 */
public class AuthorizationUrlOperation implements RequestListener {

  public void execute(OperationContext context) throws DriverException {
    if (StringUtils.isEmpty(context.getProperty("oauth_client_id")) || StringUtils.isEmpty(context.getProperty("oauth_client_secret"))) {
      throw ErrorFactory.create(ErrorCategory.OAUTH, 196610, "The OAuthClientId and OAuthClientSecret connection properties must be specified.", new Object[0]);
    }
    TwitterClient client = new TwitterClient(context);
    client.setCallbackUrl(StringUtils.defaultIfEmpty(context.getProperty("callbackurl"), "oob"));
    RequestHelper.requestToken(client, context);
    context.setOutputValue("token", client.getAccessToken());
    context.setOutputValue("secret_key", client.getSecretKey());
    context.setOutputValue("url", RequestHelper.AUTHORIZE_URL + "?oauth_token=" + TwitterClient.encode(client.getAccessToken()));
    context.pushRow();
  }

  public String getName() {
    return "";
  }
}
