/*
 * Runs the OAuth exchanges of a TwitterClient and leaves the resulting tokens on that client. For
 * version "2.0", execute posts the client id and secret as Basic credentials and stores the JSON
 * access_token. Otherwise it posts an OAuth 1.0a signed access-token request that carries a
 * verifier. In mode 1 with no verifier given, it first gets a request token and then catches the
 * browser's redirect on a local socket. readTokens parses the form-encoded token responses into
 * the client's token and secret, which the next signed request then uses.
 */
package BrivaVex;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * The OAuth exchanges with Twitter: the app-only token (OAuth 2.0 client credentials), the request token,
 * and the access token for a request token and its verifier (OAuth 1.0a). Mode 1 gets the verifier itself
 * when none is given: it opens the authorization page and waits for Twitter's redirect to the callback URL.
 */
public class RequestHelper {

  static final String REQUEST_TOKEN_URL = "https://api.twitter.com/oauth/request_token";
  static final String AUTHORIZE_URL = "https://api.twitter.com/oauth/authorize";
  static final String ACCESS_TOKEN_URL = "https://api.twitter.com/oauth/access_token";

  public static void execute(TwitterClient client, OperationContext context, boolean unused, int mode) throws DriverException {
    if ("2.0".equals(client.getVersion())) {
      // The id and secret are each encoded, joined with ':', and the UTF-8 bytes are
      // Base64-encoded into HTTP Basic credentials.
      String basic = java.util.Base64.getEncoder().encodeToString((TwitterClient.encode(context.getProperty("oauth_client_id")) + ":"
          + TwitterClient.encode(context.getProperty("oauth_client_secret"))).getBytes(StandardCharsets.UTF_8));
      client.post(context, client.getTokenUrl(), "Basic " + basic, client.getParams());
      // When the response has no access_token, the client's access token is set to null.
      Object token = JsonParser.select(JsonParser.read(client.getResponseBody()), "/json/access_token");
      client.setAccessToken(token == null ? null : token.toString());
      return;
    }
    String verifier = SettingsUtil.coalesce(context.getProperty("verifier"), context.getProperty("oauthverifier"));
    String secret = context.getProperty("authkey");
    // requestToken must run first: its token goes into the authorize URL, and its secret replaces
    // authkey as the signing secret.
    if (mode == 1 && StringUtils.isEmpty(verifier)) {
      requestToken(client, context);
      secret = client.getSecretKey();
      verifier = waitForVerifier(client, context);
    } else if (StringUtils.isEmpty(client.getAccessToken())) {
      client.setAccessToken(context.getProperty("authtoken"));
    }
    Hashtable<String, String> extra = new Hashtable<String, String>();
    // A missing verifier is sent as an empty string.
    extra.put("oauth_verifier", StringUtils.nullToEmpty(verifier));
    client.post(context, ACCESS_TOKEN_URL, TwitterClient.oauthHeader("POST", ACCESS_TOKEN_URL, extra, context.getProperty("oauth_client_id"),
        context.getProperty("oauth_client_secret"), client.getAccessToken(), secret), new Hashtable());
    // The response replaces the request token and secret with the access token pair.
    readTokens(client);
  }

  /** Asks for a request token for the client's callback URL; the client then holds it and its secret. */
  public static void requestToken(TwitterClient client, OperationContext context) throws DriverException {
    Hashtable<String, String> extra = new Hashtable<String, String>();
    extra.put("oauth_callback", client.getCallbackUrl());
    // No token exists yet, so the request is signed with the consumer key and secret alone.
    client.post(context, REQUEST_TOKEN_URL, TwitterClient.oauthHeader("POST", REQUEST_TOKEN_URL, extra, context.getProperty("oauth_client_id"),
        context.getProperty("oauth_client_secret"), null, null), new Hashtable());
    readTokens(client);
  }

  private static void readTokens(TwitterClient client) {
    for (String pair : client.getResponseBody().trim().split("&")) {
      // A limit of 2 keeps any '=' inside the value. A pair without '=' yields "". For example,
      // "oauth_token=ab%3D" yields "ab=".
      String[] kv = pair.split("=", 2);
      String value = kv.length > 1 ? java.net.URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
      if (kv[0].equals("oauth_token")) {
        client.setAccessToken(value);
      } else if (kv[0].equals("oauth_token_secret")) {
        client.setSecretKey(value);
      }
    }
  }

  /** Opens the authorization page (where a desktop allows) and waits, up to Timeout, for the redirect to the local callback. */
  private static String waitForVerifier(TwitterClient client, OperationContext context) throws DriverException {
    URI callback = URI.create(client.getCallbackUrl());
    String url = AUTHORIZE_URL + "?oauth_token=" + TwitterClient.encode(client.getAccessToken());
    // Listens on the callback URL's port, or on 80 when the URL gives none.
    try (ServerSocket server = new ServerSocket(callback.getPort() < 0 ? 80 : callback.getPort())) {
      // Timeout is in seconds, with 60 as the fallback. An accept timeout throws an IOException,
      // which is caught below.
      server.setSoTimeout(StringUtils.toInt(context.getProperty("Timeout"), 60) * 1000);
      System.err.println("Authorize the application at " + url);
      if (java.awt.Desktop.isDesktopSupported()) {
        java.awt.Desktop.getDesktop().browse(URI.create(url));
      }
      try (Socket socket = server.accept()) {
        InputStream in = socket.getInputStream();
        String line = new java.io.BufferedReader(new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).readLine();
        // Only the request line is read. "GET /cb?a=1&oauth_verifier=v HTTP/1.1" gives the query
        // "a=1&oauth_verifier=v".
        String query = line == null || line.indexOf('?') < 0 ? "" : line.substring(line.indexOf('?') + 1).split(" ")[0];
        String verifier = null;
        for (String pair : query.split("&")) {
          if (pair.startsWith("oauth_verifier=")) {
            // 15 is the length of "oauth_verifier=". If the parameter repeats, the last value
            // wins.
            verifier = java.net.URLDecoder.decode(pair.substring(15), StandardCharsets.UTF_8);
          }
        }
        OutputStream out = socket.getOutputStream();
        String page = verifier == null ? client.getFailureMessage() : client.getSuccessMessage();
        // The browser always gets a reply before a missing verifier throws.
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nConnection: close\r\n\r\n" + page).getBytes(StandardCharsets.UTF_8));
        if (verifier == null) {
          throw new DriverException("OAuth", client.getFailureMessage());
        }
        return verifier;
      }
    } catch (java.io.IOException ex) {
      // Covers a failed port bind, the accept timeout, and browse or socket errors.
      throw new DriverException("OAuth", "No authorization came back to " + client.getCallbackUrl() + ": " + ex.getMessage());
    }
  }
}
