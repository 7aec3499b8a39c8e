/*
 * Builds, signs and sends the driver's HTTP requests, and keeps the last response's status,
 * content type and body in fields that post and send read right after each call to request. send
 * appends the given parameters to the URL as a query string, builds an Authorization header on
 * each attempt (bearer token or an OAuth 1.0a header from oauthHeader), then turns an error
 * response into a code and message, retrying once per second while the code is listed as
 * unavailable. post form-encodes a table and raises on an error status, taking the message from a
 * JSON body when it has one. Because status, contentType and responseBody are shared instance
 * fields, concurrent calls on one instance would overwrite each other's results.
 */
package BrivaVex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Sends the driver's requests to Twitter: signed with OAuth 1.0a (HMAC-SHA1 with the client secret and
 * the token secret), or with the app-only bearer token; through ProxyServer/ProxyPort when set, accepting
 * any server certificate when SSLServerCert is "*". An error response raises the message at the request's
 * error paths; one whose code is an unavailable code (rate limit) is sent again, a second later, while
 * MaxRateLimitDelay (seconds) allows.
 */
public class TwitterClient {

  protected OperationContext context;
  /**
   * Status, content type and body of the last response that request read; each new request
   * replaces all three, so callers must read them before the next call.
   */
  protected int status = 0;
  protected String contentType = "";
  protected String responseBody = "";
  private String successMessage = "";
  private String failureMessage = "";
  private String version = "1.0";
  private String tokenUrl = null;
  private Hashtable params = new Hashtable();
  private String authType = null;
  private String callbackUrl = null;
  private String accessToken = null;
  private String secretKey = null;

  public TwitterClient(OperationContext context) {
    this.context = context;
  }

  public void setSuccessMessage(String message) { successMessage = message; }
  public String getSuccessMessage() { return successMessage; }
  public void setFailureMessage(String message) { failureMessage = message; }
  public String getFailureMessage() { return failureMessage; }
  public void setVersion(String version) { this.version = version; }
  public String getVersion() { return version; }
  public void setTokenUrl(String url) { tokenUrl = url; }
  public String getTokenUrl() { return tokenUrl; }
  /** The form parameters of the token request. */
  public Hashtable getParams() { return params; }
  public void setParams(Hashtable params) { this.params = params; }
  public void setAuthType(String type) { authType = type; }
  public void setCallbackUrl(String url) { callbackUrl = url; }
  public String getCallbackUrl() { return callbackUrl; }
  public void setAccessToken(String token) { accessToken = token; }
  public String getAccessToken() { return accessToken; }
  public void setSecretKey(String secret) { secretKey = secret; }
  public String getSecretKey() { return secretKey; }
  /**
   * An absent grant_type in the token parameters gives an empty string, never null.
   */
  public String getGrantType() { return StringUtils.nullToEmpty((String) params.get("grant_type")); }
  public String getResponseBody() { return responseBody; }
  public String getContentType() { return contentType; }

  /** Posts a form to an OAuth endpoint through the connection's proxy; an error status raises the response. */
  public void post(OperationContext context, String url, String authorization, Hashtable form) throws DriverException {
    // Form body as key=value pairs joined by &, each side percent-encoded by encode; pairs follow
    // the Hashtable's key iteration, which has no fixed order.
    StringBuilder body = new StringBuilder();
    for (Object key : form.keySet()) {
      body.append(body.length() == 0 ? "" : "&").append(encode((String) key)).append('=').append(encode((String) form.get(key)));
    }
    // Request options come from the context's input row; the response lands in status, contentType
    // and responseBody.
    request(new HttpRequest(context.getInputRow(), HttpUtils.getRequestOptions(context)), "POST", url, authorization, body.toString(), "application/x-www-form-urlencoded");
    // Only codes of 400 and above are errors; any lower status returns normally with the body left
    // in responseBody.
    if (status >= 400) {
      String message = "HTTP " + status + ": " + responseBody;
      try {
        // When the body parses as JSON and this path selects a value, that value becomes the
        // message; a null selection keeps the 'HTTP <status>: <body>' default.
        Object error = JsonParser.select(JsonParser.read(responseBody), "/json/errors/[1]/message");
        message = error == null ? message : error.toString();
      } catch (DriverException ex) {
        // not JSON: the status and body are the message
      }
      // The status as text is the error code, e.g. "401".
      throw new DriverException(String.valueOf(status), message);
    }
  }

  /** RFC 3986 percent-encoding, as OAuth 1.0a signs. */
  public static String encode(String s) {
    try {
      // URLEncoder does form encoding, so three replacements bring it to RFC 3986: space becomes
      // %20 instead of +, * becomes %2A, and ~ stays literal instead of %7E. For example "a b*~"
      // encodes to "a+b*%7E" and then to "a%20b%2A~"; a literal + in the input was already %2B and
      // is untouched. Null encodes as an empty string.
      return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    } catch (java.io.UnsupportedEncodingException ex) {
      // UTF-8 is a charset every Java platform must support, so this is not expected to be
      // reached.
      throw new IllegalStateException(ex);
    }
  }

  /** Sends the request (extra query parameters in params, a JSON body when given) and gives the response body. */
  public String send(RequestWriter writer, HttpRequest request, ResultRow auth, String method, String url, Hashtable params,
      OperationContext context, boolean unused, String body, boolean check) throws DriverException {
    // The full URL, query included, is both what is requested and what oauthHeader signs; e.g.
    // ".../x?a=1" with {b: 2} gives ".../x?a=1&b=2", since ? is added only when the URL has none
    // yet.
    StringBuilder full = new StringBuilder(url);
    // A null params table iterates an empty key set, leaving the URL unchanged.
    for (Enumeration e = params == null ? new Hashtable().keys() : params.keys(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      full.append(full.indexOf("?") < 0 ? '?' : '&').append(encode(key)).append('=').append(encode((String) params.get(key)));
    }
    // waited counts milliseconds slept so far; maxDelay is MaxRateLimitDelay in milliseconds, with
    // 60 seconds passed to toInt as the default.
    int waited = 0;
    int maxDelay = StringUtils.toInt(auth.get("maxratelimitdelay"), 60) * 1000;
    while (true) {
      // The header is rebuilt on every attempt, so each retry is signed with a fresh nonce and
      // timestamp; with app-only authentication the stored token goes out as a bearer token and no
      // signature is made.
      String authorization = SettingsUtil.toBoolean(auth.get("use_app_only_authentication"), false)
          ? "Bearer " + auth.get("token")
          : oauthHeader(method, full.toString(), null, auth.get("oauth_client_id"), auth.get("oauth_client_secret"), auth.get("token"),
              auth.get("secret_key"));
      // A JSON content type is declared only when there is a body; with a null body request writes
      // nothing.
      request(request, method, full.toString(), authorization, body, body == null ? null : "application/json");
      // Any content type containing "xml" selects the XML format, anything else, including an
      // empty type, selects JSON; this runs for error responses too.
      writer.setResponseFormat(contentType.toLowerCase().contains("xml") ? "XML" : "JSON");
      // With check false an error response is returned like a success, for the caller to inspect.
      if (status < 400 || !check) {
        return responseBody;
      }
      String code = String.valueOf(status);
      // Default message "HTTP 429: <body>", or just "HTTP 429" when the body is empty.
      String message = "HTTP " + status + (responseBody.length() > 0 ? ": " + responseBody : "");
      try {
        Object document = JsonParser.read(responseBody);
        // A non-empty error text from ResponseParser.errorOf replaces the default message.
        message = SettingsUtil.defaultIfEmpty(ResponseParser.errorOf(document, auth), message);
        // Each configured error-code path is tried in order, starting from the HTTP status as the
        // code; a path that selects a value replaces the code, so a later match overrides an
        // earlier one, and a path selecting nothing leaves it as it was.
        for (int i = 0; i < auth.getCount("errorcodepaths"); i++) {
          Object c = JsonParser.select(document, auth.getValue("errorcodepaths", i));
          code = c == null ? code : JsonParser.text(c);
        }
      } catch (DriverException ex) {
        // not JSON: the status and body are the message
      }
      // The code counts as unavailable when it equals any entry of unavailableerrorcodes by exact
      // string equality.
      boolean unavailable = false;
      for (int i = 0; i < auth.getCount("unavailableerrorcodes"); i++) {
        unavailable |= code.equals(auth.getValue("unavailableerrorcodes", i));
      }
      // Throws unless the code is unavailable and another one-second wait still fits. With
      // MaxRateLimitDelay 3, maxDelay is 3000: waits happen at waited 0, 1000 and 2000, and at
      // 3000 the check 4000 > 3000 throws, so three retries. A delay of 0 allows no retry.
      if (!unavailable || waited + 1000 > maxDelay) {
        throw new DriverException(code, message);
      }
      try {
        // Fixed one-second pause between attempts with no growth; an interrupt ends the retries
        // with the same code and message.
        Thread.sleep(1000);
      } catch (InterruptedException ex) {
        throw new DriverException(code, message);
      }
      waited += 1000;
    }
  }

  /** The OAuth 1.0a Authorization header of a request; extra holds oauth_ parameters to add (callback, verifier). */
  public static String oauthHeader(String method, String url, Hashtable<String, String> extra, String consumerKey, String consumerSecret,
      String token, String tokenSecret) throws DriverException {
    // The oauth_ parameters that are signed and sent; entries from extra are put after the
    // defaults, so an extra key with a default's name replaces it.
    Hashtable<String, String> oauth = new Hashtable<String, String>();
    oauth.put("oauth_consumer_key", StringUtils.nullToEmpty(consumerKey));
    oauth.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
    oauth.put("oauth_signature_method", "HMAC-SHA1");
    oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
    oauth.put("oauth_version", "1.0");
    // An empty or null token leaves oauth_token out of both the signature and the header.
    if (!StringUtils.isEmpty(token)) {
      oauth.put("oauth_token", token);
    }
    if (extra != null) {
      oauth.putAll(extra);
    }
    // Signature parameters are every oauth_ pair plus every query parameter of the URL, each
    // encoded by encode.
    List<String> pairs = new ArrayList<String>();
    for (String key : oauth.keySet()) {
      pairs.add(encode(key) + "=" + encode(oauth.get(key)));
    }
    int q = url.indexOf('?');
    if (q >= 0) {
      for (String p : url.substring(q + 1).split("&")) {
        if (p.length() > 0) {
          String[] kv = p.split("=", 2);
          // Query parts are decoded before being encoded again so they are not encoded twice:
          // "a%20b" in the URL signs as "a%20b", not "a%2520b". A part with no = gets an empty
          // value.
          pairs.add(encode(decode(kv[0])) + "=" + encode(kv.length > 1 ? decode(kv[1]) : ""));
        }
      }
    }
    // Sorting fixes the Hashtable's unordered keys into one order; the whole encoded "key=value"
    // string is the sort key.
    Collections.sort(pairs);
    // Base string is the upper-cased method, the encoded URL without its query and the encoded
    // joined pairs, separated by &, e.g.
    // "GET&https%3A%2F%2Fhost%2Fp&a%3D1%26oauth_consumer_key%3D...".
    String base = method.toUpperCase() + "&" + encode(q >= 0 ? url.substring(0, q) : url) + "&" + encode(String.join("&", pairs));
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      // The key is the encoded consumer secret and encoded token secret joined by &; a null token
      // secret encodes as empty, giving "secret&".
      mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
      // The signature is added after the base string is built, so it is never part of what it
      // signs.
      oauth.put("oauth_signature", Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))));
    } catch (java.security.GeneralSecurityException ex) {
      throw new DriverException("OAuth", "Unable to sign the request: " + ex.getMessage());
    }
    StringBuilder header = new StringBuilder("OAuth ");
    // Keys are sorted again, now including oauth_signature, so the header lists its parameters in
    // one fixed order.
    List<String> keys = new ArrayList<String>(oauth.keySet());
    Collections.sort(keys);
    for (String key : keys) {
      // "OAuth " is six characters long, so the ", " separator goes before every pair except the
      // first; each value is encoded and put in double quotes.
      header.append(header.length() > 6 ? ", " : "").append(encode(key)).append("=\"").append(encode(oauth.get(key))).append('"');
    }
    return header.toString();
  }

  /**
   * URLDecoder also reads + as a space, so a literal + in a query is signed as a space.
   */
  private static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (java.io.UnsupportedEncodingException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** Sends one HTTP request through the request's proxy; keeps its status, content type and body. */
  protected void request(HttpRequest request, String method, String url, String authorization, String body, String bodyType) throws DriverException {
    try {
      // With no ProxyServer the connection goes direct; otherwise through an HTTP proxy at
      // ProxyServer, on ProxyPort or port 80 by default.
      String proxyServer = request.get("ProxyServer");
      Proxy proxy = StringUtils.isEmpty(proxyServer) ? Proxy.NO_PROXY
          : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, StringUtils.toInt(request.get("ProxyPort"), 80)));
      HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
      if (c instanceof HttpsURLConnection && "*".equals(request.get("SSLServerCert"))) {
        acceptAnyCertificate((HttpsURLConnection) c);
      }
      // Timeout is in seconds, 60 by default, and applies separately to connecting and to each
      // read.
      int timeout = StringUtils.toInt(request.get("Timeout"), 60) * 1000;
      c.setConnectTimeout(timeout);
      c.setReadTimeout(timeout);
      c.setRequestMethod(method);
      if (authorization != null) {
        c.setRequestProperty("Authorization", authorization);
      }
      if (body != null) {
        // setDoOutput must be set before getOutputStream is called; the body is written as UTF-8.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", bodyType);
        try (OutputStream out = c.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      // getResponseCode sends the request if it has not gone yet; an error status does not throw
      // here.
      status = c.getResponseCode();
      contentType = StringUtils.nullToEmpty(c.getContentType());
      // For 400 and above the body comes from the error stream, since getInputStream throws for
      // those codes; a null error stream leaves the body empty.
      InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream stream = in) {
          stream.transferTo(buffer);
        }
      }
      // The body is decoded as UTF-8 whatever charset the content type names.
      responseBody = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    } catch (java.io.IOException ex) {
      // Network failures, timeouts included, become a DriverException with code "HTTP"; send's
      // retry loop does not repeat them, as it only retries on responses.
      throw new DriverException("HTTP", "Unable to send the request to " + url + ": " + ex.getMessage());
    }
  }

  private static void acceptAnyCertificate(HttpsURLConnection c) throws java.io.IOException {
    try {
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(null, new TrustManager[] { new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) { }
        public void checkServerTrusted(X509Certificate[] chain, String authType) { }
        public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
      } }, null);
      c.setSSLSocketFactory(ssl.getSocketFactory());
      c.setHostnameVerifier((host, session) -> true);
    } catch (java.security.GeneralSecurityException ex) {
      throw new java.io.IOException(ex);
    }
  }
}
