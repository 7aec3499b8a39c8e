/*
 * Stand-in for the Twitter (X) Ads API v11 (https://ads-api.x.com) and the OAuth endpoints of https://api.twitter.com,
 * which can't be reached here: an HTTP proxy on 127.0.0.1 that answers "CONNECT ads-api.x.com:443" (or api.twitter.com)
 * with 200, terminates TLS with a certificate keytool makes at start, and answers the request on the tunnel from its
 * in-memory data in the shapes of the real API, checking OAuth 1.0a signatures (or app-only bearer tokens it issued).
 * It also stands in for the licence server (licensing.provider.example), which refuses every request: no licence is issued.
 * Tests: start, port, put/get/remove, setPageSize, setRateLimit, authorize, requests, stop.
 * By hand: java stubs/standin/TwitterAdsApiStandIn.java KEY SECRET TOKEN TOKENSECRET [PORT]
 */
package standin;

import java.io.*;
import java.net.*;
import java.security.*;
import java.time.*;
import java.time.format.*;
import java.time.temporal.*;
import java.util.*;
import java.util.function.Function;
import java.util.regex.*;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TwitterAdsApiStandIn {
	/** Seeded accounts: the main one, one with 205 campaigns (paging), and a deleted one. */
	public static final String ACCOUNT = "18ce54d4x5t", PAGING_ACCOUNT = "18ce55kwvp3", DELETED_ACCOUNT = "18ce53up4ko";
	/** The user the OAuth flow authorizes (user_id and screen_name of /oauth/access_token). */
	public static final String USER_ID = "1480000000000000000", SCREEN_NAME = "standin_advertiser";

	private static final String JSON = "application/json;charset=utf-8", HTML = "text/html;charset=utf-8", T0 = "2024-01-08T17:00:00Z";
	private static KeyStore keyStore;
	private static final Pattern ACCOUNTS = Pattern.compile("/\\d+/accounts(?:/([^/]+)(?:/([a-z_]+)(?:/([^/]+)(?:/(permissions|users)(?:/([^/]+))?)?)?)?)?"),
		STATS = Pattern.compile("/\\d+/stats/accounts/([^/]+)(?:/(active_entities|reach/campaigns|reach/funding_instruments))?"),
		BATCH = Pattern.compile("/\\d+/batch/accounts/([^/]+)/custom_audiences");
	private static final List<String> TYPES = List.of("campaigns", "line_items", "funding_instruments", "promoted_tweets", "tweets", "cards", "custom_audiences"),
		// stats entities and where they are stored; the index is the place of the entity's id in the chain of a promoted tweet
		ENTITIES = List.of("PROMOTED_TWEET", "LINE_ITEM", "CAMPAIGN", "FUNDING_INSTRUMENT", "ACCOUNT", "ORGANIC_TWEET"),
		STORED = List.of("promoted_tweets", "line_items", "campaigns", "funding_instruments", "accounts", "tweets");
	private static final Set<String> HASHED = Set.of("email", "phone_number", "handle", "twitter_id", "device_id"), PLAIN = Set.of("partner_user_id", "ip_address");
	// metric group | parts of each metric (none: one array) | name prefix | metrics: impressions * factor / divisor (default 1 and 100 + 60 * place)
	private static final String[] GROUPS = {
		"ENGAGEMENT|||impressions:1 engagements:12 retweets:150 replies:300 likes:60 follows:500 card_engagements:80 clicks:25 app_clicks:200 url_clicks:40 qualified_impressions:9:10 carousel_swipes poll_card_vote tweets_send",
		"BILLING|||billed_engagements:14 billed_charge_local_micro:20000:1",
		"VIDEO||video_|total_views:5 views_25:6 views_50:8 views_75:10 views_100:14 cta_clicks content_starts:5 mrc_views:7 3s100pct_views:9",
		"MEDIA||media_|views:4 engagements:30",
		"WEB_CONVERSION|metric order_quantity sale_amount|conversion_|purchases sign_ups site_visits downloads custom",
		"MOBILE_CONVERSION|post_view post_engagement assisted|mobile_conversion_|spent_credits installs content_views add_to_wishlists checkouts_initiated reservations tutorials_completed achievements_unlocked searches add_to_carts payment_info_additions re_engages shares rates logins updates levels_achieved invites key_page_views",
		"LIFE_TIME_VALUE_MOBILE_CONVERSION|order_quantity sale_amount|mobile_conversion_lifetime_value_|purchases sign_ups updates tutorials_completed reservations add_to_carts add_to_wishlists checkouts_initiated levels_achieved achievements_unlocked shares invites payment_info_additions spent_credits rates"};
	private static final DateTimeFormatter ISO = new DateTimeFormatterBuilder().appendPattern("yyyy-MM-dd['T'HH:mm[:ss][.SSS]][XXX][XX]")
		.parseDefaulting(ChronoField.HOUR_OF_DAY, 0).parseDefaulting(ChronoField.MINUTE_OF_HOUR, 0).parseDefaulting(ChronoField.OFFSET_SECONDS, 0).toFormatter(),
		TWEET_TIME = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

	private final ServerSocket server;
	private final SSLContext ssl = SSLContext.getInstance("TLS");
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> consumers = new HashMap<>(), tokens = new HashMap<>(), bearers = new HashMap<>();
	private final Map<String, String[]> requestTokens = new HashMap<>(); // token -> {secret, callback, verifier}
	private final Map<String, Map<String, Object>> store = new LinkedHashMap<>(); // "account|type|id" -> entity
	private final List<String> log = new ArrayList<>();
	private int pageSize = 200, rateLimit, rateCount;
	private long rateWindow, rateReset, nextId = 33_592_320; // ids of new entities: base 36 from "k0000"
	private String stamp = T0; // created_at of seeded entities; null: now

	private record Reply(int status, String type, String body, String headers) {}
	private record Leaf(String id, long from, long to, List<?> placements, List<String> chain, boolean organic) {}

	private static final class ApiError extends RuntimeException {
		final int status;
		final Object code;
		String headers;
		ApiError(int status, Object code, String message) { super(message, null, false, false); this.status = status; this.code = code; }
	}

	/** Starts it on 127.0.0.1 (port 0: a free one). accessToken may be null: tokens then come from the OAuth flow. */
	public static TwitterAdsApiStandIn start(int port, String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret) throws Exception {
		return new TwitterAdsApiStandIn(port, consumerKey, consumerSecret, accessToken, accessTokenSecret);
	}

	private TwitterAdsApiStandIn(int port, String key, String secret, String token, String tokenSecret) throws Exception {
		consumers.put(key, secret);
		if (token != null) tokens.put(token, tokenSecret);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore(), "standin".toCharArray());
		ssl.init(kmf.getKeyManagers(), null, null);
		seed();
		stamp = null;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (!server.isClosed()) {
				try {
					Socket s = server.accept();
					daemon(() -> serve(s));
				} catch (IOException e) { /* closed by stop() */ }
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "twitter-ads-standin");
		t.setDaemon(true);
		t.start();
	}

	public int port() { return server.getLocalPort(); }

	public void stop() throws IOException { server.close(); }

	/** Rows per page when a list request has no count (the real API: 200). */
	public synchronized void setPageSize(int count) { pageSize = count; }

	/** At most `requests` ads-api requests per window of windowMillis, then HTTP 429 / code 88 until the window ends; 0: off. */
	public synchronized void setRateLimit(int requests, long windowMillis) { rateLimit = requests; rateWindow = windowMillis; rateCount = 0; rateReset = 0; }

	/**
	 * Adds an entity, or changes the fields of the one with that "id" (without "id" a new one gets one); returns it (live).
	 * type: accounts (accountId unused), campaigns, line_items, funding_instruments, promoted_tweets, tweets, cards,
	 * custom_audiences, permissions (of custom_audience_id). Fields are the JSON fields of the real API.
	 */
	public synchronized Map<String, Object> put(String accountId, String type, Object... keyValues) {
		Map<String, Object> f = m(keyValues), e = store.get(key(accountId, type, String.valueOf(f.computeIfAbsent("id", k -> Long.toString(nextId++, 36)))));
		String now = now();
		if (e == null) {
			store.put(key(accountId, type, String.valueOf(f.get("id"))), e = type.equals("tweets") ? new LinkedHashMap<>() : m("id", f.get("id"), "created_at", now, "deleted", false));
			if (type.equals("custom_audiences")) e.put("_users", new HashSet<Set<String>>());
		}
		if (!type.equals("tweets")) e.put("updated_at", now);
		e.putAll(f);
		return e;
	}

	private String now() { return stamp != null ? stamp : Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

	/** The live entity, or null. */
	public synchronized Map<String, Object> get(String accountId, String type, String id) { return store.get(key(accountId, type, id)); }

	/** Removes an entity altogether (the API's deletes mark it: put(..., "id", id, "deleted", true)). */
	public synchronized boolean remove(String accountId, String type, String id) { return store.remove(key(accountId, type, id)) != null; }

	/** What the user's approval on /oauth/authorize gives: the verifier of a request token (null if unknown). */
	public synchronized String authorize(String requestToken) {
		String[] r = requestToken == null ? null : requestTokens.get(requestToken);
		if (r != null && r[2] == null) r[2] = String.valueOf(1_000_000 + random.nextInt(9_000_000));
		return r == null ? null : r[2];
	}

	/** The requests so far, as "METHOD https://host/path?query". */
	public synchronized List<String> requests() { return new ArrayList<>(log); }

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: TwitterAdsApiStandIn consumerKey consumerSecret accessToken accessTokenSecret [port]");
			System.exit(2);
		}
		TwitterAdsApiStandIn s = start(args.length > 4 ? Integer.parseInt(args[4]) : 0, args[0], args[1], args[2], args[3]);
		System.out.println("Twitter Ads API stand-in on 127.0.0.1:" + s.port() + " (ProxyServer=127.0.0.1;ProxyPort=" + s.port()
			+ ";SSLServerCert=*); accounts " + ACCOUNT + ", " + PAGING_ACCOUNT + ", " + DELETED_ACCOUNT + " (deleted)");
		Thread.currentThread().join();
	}

	private static synchronized KeyStore keyStore() throws Exception {
		if (keyStore == null) {
			File f = File.createTempFile("standin", ".p12");
			f.delete();
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair", "-alias", "standin",
				"-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650", "-dname", "CN=ads-api.x.com", "-ext",
				"SAN=dns:ads-api.x.com,dns:api.twitter.com,dns:localhost,ip:127.0.0.1", "-keystore", f.getPath(), "-storetype", "PKCS12",
				"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(f)) { ks.load(in, "standin".toCharArray()); }
			f.delete();
			keyStore = ks;
		}
		return keyStore;
	}

	// ---- HTTP proxy, TLS, HTTP/1.1 ----

	private void serve(Socket socket) {
		try (Socket raw = socket) {
			raw.setSoTimeout(30000);
			String line = readLine(raw.getInputStream());
			readHeaders(raw.getInputStream());
			if (line == null || !line.startsWith("CONNECT ")) {
				raw.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(UTF_8));
				return;
			}
			raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF_8));
			SSLSocket tls = (SSLSocket) ssl.getSocketFactory().createSocket(raw, raw.getInetAddress().getHostAddress(), raw.getPort(), true);
			tls.setUseClientMode(false);
			InputStream in = tls.getInputStream();
			OutputStream out = tls.getOutputStream();
			String[] request = Objects.requireNonNull(readLine(in)).split(" ");
			Map<String, String> h = readHeaders(in);
			if ("100-continue".equalsIgnoreCase(h.get("expect"))) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(UTF_8));
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
				for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(n));
				readHeaders(in);
			} else body.write(in.readNBytes(Integer.parseInt(h.getOrDefault("content-length", "0"))));
			Reply r = handle(request[0], request[1], h, body.toString(UTF_8), line.split(" ")[1].replaceFirst(":\\d+$", ""));
			byte[] b = r.body().getBytes(UTF_8);
			String reason = switch (r.status()) { case 200 -> "OK"; case 302 -> "Found"; case 400 -> "Bad Request"; case 401 -> "Unauthorized";
				case 403 -> "Forbidden"; case 404 -> "Not Found"; case 429 -> "Too Many Requests"; default -> "Internal Server Error"; };
			out.write(("HTTP/1.1 " + r.status() + " " + reason + "\r\nContent-Type: " + r.type() + "\r\nContent-Length: " + b.length + "\r\n"
				+ r.headers() + "Connection: close\r\n\r\n").getBytes(UTF_8));
			out.write(b);
			tls.close();
		} catch (Exception e) { /* the client went away */ }
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.append((char) c);
		return c == -1 && b.length() == 0 ? null : b.toString();
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> h = new HashMap<>();
		for (String l; (l = readLine(in)) != null && !l.isEmpty(); )
			if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(Locale.ROOT), l.substring(l.indexOf(':') + 1).trim());
		return h;
	}

	private synchronized Reply handle(String method, String target, Map<String, String> h, String body, String connectHost) {
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q), auth = h.get("authorization"), extra = "";
		String host = h.getOrDefault("host", connectHost).replaceFirst(":443$", "").toLowerCase(Locale.ROOT);
		Map<String, String> p = new LinkedHashMap<>(); // query and form parameters but oauth_*, names in lower case
		log.add(method + " https://" + host + target);
		try {
			List<String[]> raw = decode(q < 0 ? "" : target.substring(q + 1));
			if (h.getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded")) raw.addAll(decode(body));
			for (String[] kv : raw) if (!kv[0].startsWith("oauth_")) p.put(kv[0].toLowerCase(Locale.ROOT), kv[1]);
			if (host.equals("api.twitter.com")) return oauth(method, path, raw, p, auth);
			if (host.equals("licensing.provider.example")) throw new ApiError(403, "LICENSE_REFUSED", "The licence server refuses this request: no licence is issued.");
			if (!host.equals("ads-api.x.com")) throw new ApiError(404, 34, "Sorry, that page does not exist.");
			if (auth == null || !auth.startsWith("Bearer ")) checkSignature(method, "https://" + host + path, raw, auth, t -> t == null ? null : tokens.get(t));
			else if (!bearers.containsValue(auth.substring(7).trim())) throw new ApiError(401, 89, "Invalid or expired token.");
			extra = rate();
			return new Reply(200, JSON, json(route(method, path, p, body)), extra);
		} catch (ApiError e) {
			return new Reply(e.status, JSON, json(m("errors", List.of(m("code", e.code, "message", e.getMessage())), "request", m("params", echo(p)))),
				e.headers != null ? e.headers : extra);
		} catch (RuntimeException e) {
			return new Reply(500, JSON, json(m("errors", List.of(m("code", "INTERNAL_ERROR", "message", String.valueOf(e))))), extra);
		}
	}

	private static List<String[]> decode(String s) {
		List<String[]> out = new ArrayList<>();
		for (String part : s.split("&")) {
			int e = part.indexOf('=');
			if (!part.isEmpty()) out.add(new String[] {URLDecoder.decode(e < 0 ? part : part.substring(0, e), UTF_8), e < 0 ? "" : URLDecoder.decode(part.substring(e + 1), UTF_8)});
		}
		return out;
	}

	private String rate() {
		if (rateLimit <= 0) return "";
		long now = System.currentTimeMillis();
		if (now >= rateReset) { rateReset = now + rateWindow; rateCount = 0; }
		String h = "x-rate-limit-limit: " + rateLimit + "\r\nx-rate-limit-remaining: " + Math.max(0, rateLimit - rateCount - 1) + "\r\nx-rate-limit-reset: " + (rateReset + 999) / 1000 + "\r\n";
		if (rateCount++ < rateLimit) return h;
		ApiError e = new ApiError(429, 88, "Rate limit exceeded");
		e.headers = h;
		throw e;
	}

	// ---- OAuth ----

	/** Checks an OAuth 1.0a HMAC-SHA1 signature (RFC 5849); tokenSecret gives the secret of oauth_token (null: unknown). */
	private Map<String, String> checkSignature(String method, String url, List<String[]> params, String auth, Function<String, String> tokenSecret) {
		List<String[]> all = new ArrayList<>(params);
		if (auth != null && auth.regionMatches(true, 0, "OAuth ", 0, 6))
			for (String part : auth.substring(6).split(",")) {
				int e = part.indexOf('=');
				String k = e < 0 ? "realm" : URLDecoder.decode(part.substring(0, e).trim(), UTF_8);
				if (!k.equals("realm")) all.add(new String[] {k, URLDecoder.decode(part.substring(e + 1).trim().replace("\"", ""), UTF_8)});
			}
		Map<String, String> o = new HashMap<>();
		List<String> base = new ArrayList<>();
		for (String[] kv : all) {
			if (kv[0].startsWith("oauth_")) o.put(kv[0], kv[1]);
			if (!kv[0].equals("oauth_signature")) base.add(enc(kv[0]) + "\u0000" + enc(kv[1])); // sorts by name, then value
		}
		Collections.sort(base);
		String cs = consumers.get(o.get("oauth_consumer_key")), ts = tokenSecret.apply(o.get("oauth_token"));
		if (cs == null || !"HMAC-SHA1".equals(o.get("oauth_signature_method")) || o.get("oauth_signature") == null) throw new ApiError(401, 32, "Could not authenticate you.");
		if (ts == null) throw new ApiError(401, 89, "Invalid or expired token.");
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((enc(cs) + "&" + enc(ts)).getBytes(UTF_8), "HmacSHA1"));
			byte[] sig = mac.doFinal((method + "&" + enc(url) + "&" + enc(String.join("&", base).replace('\u0000', '='))).getBytes(UTF_8));
			if (!MessageDigest.isEqual(Base64.getEncoder().encode(sig), o.get("oauth_signature").getBytes(UTF_8))) throw new ApiError(401, 32, "Could not authenticate you.");
		} catch (GeneralSecurityException e) { throw new IllegalStateException(e); }
		return o;
	}

	private static String enc(String s) { return URLEncoder.encode(s, UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~"); }

	private String token(int length) {
		StringBuilder b = new StringBuilder();
		while (b.length() < length) b.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(62)));
		return b.toString();
	}

	private Reply oauth(String method, String path, List<String[]> raw, Map<String, String> p, String auth) {
		String url = "https://api.twitter.com" + path;
		if (path.equals("/oauth/request_token") && method.equals("POST")) {
			String callback = checkSignature(method, url, raw, auth, t -> "").get("oauth_callback"), token = token(27), secret = token(32);
			if (callback == null) throw new ApiError(400, 215, "Bad Authentication data: oauth_callback is missing.");
			requestTokens.put(token, new String[] {secret, callback, null});
			return new Reply(200, HTML, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true", "");
		}
		if (path.matches("/oauth/(authorize|authenticate)") && method.equals("GET")) { // the user approves at once
			String token = raw.stream().filter(kv -> kv[0].equals("oauth_token")).map(kv -> kv[1]).findFirst().orElse(null), verifier = authorize(token);
			if (verifier == null) return new Reply(403, HTML, "<html><body>This page is no longer valid.</body></html>", "");
			String cb = requestTokens.get(token)[1];
			if (cb.equals("oob")) return new Reply(200, HTML, "<html><body>Enter this PIN to complete the authorization: <code>" + verifier + "</code></body></html>", "");
			return new Reply(302, HTML, "", "Location: " + cb + (cb.contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + verifier + "\r\n");
		}
		if (path.equals("/oauth/access_token") && method.equals("POST")) {
			Map<String, String> o = checkSignature(method, url, raw, auth, t -> t == null || !requestTokens.containsKey(t) ? null : requestTokens.get(t)[0]);
			String verifier = requestTokens.get(o.get("oauth_token"))[2], token = USER_ID + "-" + token(40), secret = token(45);
			if (verifier == null || !verifier.equals(o.get("oauth_verifier"))) throw new ApiError(401, 89, "Invalid or expired token: the oauth_verifier does not match.");
			requestTokens.remove(o.get("oauth_token"));
			tokens.put(token, secret);
			return new Reply(200, HTML, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME, "");
		}
		if (path.equals("/oauth2/token") && method.equals("POST")) {
			String[] kv = auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6) ? new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8).split(":", 2) : new String[0];
			String key = kv.length < 2 ? null : URLDecoder.decode(kv[0], UTF_8);
			if (key == null || !URLDecoder.decode(kv[1], UTF_8).equals(consumers.get(key))) throw new ApiError(403, 99, "Unable to verify your credentials");
			if (!"client_credentials".equals(p.get("grant_type"))) throw new ApiError(403, 170, "Missing required parameter: grant_type");
			return new Reply(200, JSON, json(m("token_type", "bearer", "access_token", bearers.computeIfAbsent(key, k -> "AAAAAAAAAAAAAAAAAAAAA" + token(80)))), "");
		}
		throw new ApiError(404, 34, "Sorry, that page does not exist.");
	}

	// ---- Ads API ----

	private Object route(String method, String path, Map<String, String> p, String body) {
		Matcher m;
		boolean get = method.equals("GET"), post = method.equals("POST");
		if ((m = ACCOUNTS.matcher(path)).matches()) {
			String a = m.group(1), type = m.group(2), id = m.group(3), sub = m.group(4), subId = m.group(5);
			if (a == null && get) return list("", "accounts", p, null);
			account(a);
			p.put("account_id", a);
			if (type == null && get) return one(get(a, "accounts", a), p);
			if (type == null || !TYPES.contains(type)) throw notFound();
			boolean aud = type.equals("custom_audiences");
			if (aud && id != null) p.put("custom_audience_id", id);
			if (id == null && get) return list(a, type, p, null);
			if (id == null && aud && post) return one(audience(a, "Create", p, true), p);
			if (id != null && sub == null && get) return one(visible(get(a, type, id), p), p);
			if (id != null && sub == null && aud && method.matches("PUT|DELETE")) return one(audience(a, method.equals("PUT") ? "Update" : "Delete", p, true), p);
			if (sub == null || !aud) throw notFound();
			Map<String, Object> audience = visible(get(a, type, id), p), perm = subId == null ? null : get(a, "permissions", subId);
			if (sub.equals("users") && post) return users(audience, body, p);
			if (sub.equals("permissions") && subId == null && get) return list(a, "permissions", p, id);
			if (sub.equals("permissions") && subId == null && post) return one(permission(a, id, p), p);
			if (subId == null || !sub.equals("permissions") || !method.matches("GET|DELETE")) throw notFound();
			visible(perm == null || !id.equals(perm.get("custom_audience_id")) ? null : perm, p);
			if (!get) perm.putAll(m("deleted", true, "updated_at", now()));
			return one(perm, p);
		}
		if ((m = STATS.matcher(path)).matches() && get) {
			String a = m.group(1), kind = m.group(2);
			account(a);
			return kind == null ? stats(a, p) : kind.equals("active_entities") ? active(a, p) : reach(a, kind.substring(6), p);
		}
		if ((m = BATCH.matcher(path)).matches() && post) {
			account(m.group(1));
			if (!(parse(body) instanceof List<?> ops) || ops.isEmpty() || ops.size() > 10)
				throw new ApiError(400, "INVALID_PARAMETER", "A batch request must hold a JSON array of 1 to 10 operations");
			List<Object> data = new ArrayList<>(), request = new ArrayList<>();
			for (int pass = 0; pass < 2; pass++)
				for (Object op : ops) { // first check all, then apply all
					Map<String, Object> params = new LinkedHashMap<>();
					map(map(op).get("params")).forEach((k, v) -> params.put(k.toLowerCase(Locale.ROOT), v));
					Map<String, Object> e = audience(m.group(1), String.valueOf(map(op).get("operation_type")), params, pass == 1);
					if (pass == 1 && data.add(e)) request.add(m("params", params, "operation_type", map(op).get("operation_type")));
				}
			return m("data", data, "request", request);
		}
		throw notFound();
	}

	private void account(String a) {
		if (a == null) throw notFound();
		if (get("", "accounts", a) == null) throw new ApiError(404, "NOT_FOUND", "Account " + a + " was not found");
	}

	private static Map<String, Object> visible(Map<String, Object> e, Map<String, String> p) {
		if (e == null || Boolean.TRUE.equals(e.get("deleted")) && !Boolean.parseBoolean(p.get("with_deleted")))
			throw new ApiError(404, "NOT_FOUND", "The requested resource was not found");
		return e;
	}

	private static Map<String, Object> one(Object data, Map<String, String> p) { return m("request", m("params", echo(p)), "data", data); }

	private Map<String, Object> list(String a, String type, Map<String, String> p, String audienceId) {
		String tweetType = type.equals("tweets") ? required(p, "tweet_type") : null, timeline = p.getOrDefault("timeline_type", "NULLCAST");
		if (tweetType != null && !tweetType.matches("DRAFT|PUBLISHED|SCHEDULED")) throw invalid("tweet_type");
		if (tweetType != null && !timeline.matches("ALL|NULLCAST|ORGANIC")) throw invalid("timeline_type");
		List<Object> rows = new ArrayList<>();
		for (Map<String, Object> e : rows(a, type)) {
			if (Boolean.TRUE.equals(e.get("deleted")) && !Boolean.parseBoolean(p.get("with_deleted")) || audienceId != null && !audienceId.equals(e.get("custom_audience_id"))
				|| tweetType != null && (tweetType.equals("DRAFT") || tweetType.equals("SCHEDULED") != (e.get("scheduled_at") != null)
					|| !timeline.equals("ALL") && timeline.equals("NULLCAST") != Boolean.TRUE.equals(e.get("nullcast")))) continue;
			boolean match = true;
			for (Map.Entry<String, String> f : p.entrySet()) { // campaign_ids: on campaigns their id, elsewhere the field campaign_id
				String k = f.getKey(), field = k.equals(type.replaceFirst("s$", "_ids")) ? "id" : k.replaceFirst("s$", "");
				match &= !k.endsWith("_ids") || !e.containsKey(field) || List.of(f.getValue().split("\\s*,\\s*")).contains(String.valueOf(e.get(field)));
			}
			if (match) rows.add(e);
		}
		int count, from;
		try {
			count = p.get("count") == null ? pageSize : Integer.parseInt(p.get("count"));
			from = p.get("cursor") == null ? 0 : Integer.parseInt(p.get("cursor"), 36) - 46656;
		} catch (NumberFormatException e) { throw invalid("count or cursor"); }
		if (count < 1 || count > 1000 || from < 0) throw invalid("count or cursor");
		return m("request", m("params", echo(p)), "next_cursor", from + count < rows.size() ? Integer.toString(from + count + 46656, 36) : null,
			"data", rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())));
	}

	private Map<String, Object> permission(String a, String audienceId, Map<String, String> p) {
		String granted = required(p, "granted_account_id"), level = required(p, "permission_level");
		if (!level.matches("READ_ONLY|READ_WRITE")) throw invalid("permission_level");
		if (get("", "accounts", granted) == null) throw invalid("granted_account_id");
		return put(a, "permissions", "custom_audience_id", audienceId, "granted_account_id", granted, "permission_level", level);
	}

	/** Create, Update or Delete of a custom audience; with apply false it only checks the operation. */
	private Map<String, Object> audience(String a, String op, Map<String, ?> p, boolean apply) {
		Object id = p.get("custom_audience_id") != null ? p.get("custom_audience_id") : p.get("id"), name = p.get("name"), segments = p.get("segments");
		if (!op.matches("Create|Update|Delete")) throw invalid("operation_type");
		if (segments != null && !op.equals("Delete")) checkSegments(a, segments);
		if (op.equals("Create") && (name == null || name.toString().isEmpty())) throw missing("name");
		if (op.equals("Create"))
			return !apply ? null : put(a, "custom_audiences", "name", name.toString(), "description", p.get("description"), "audience_type", segments == null ? "LIST" : "FLEXIBLE",
				"audience_size", null, "owner_account_id", a, "partner_source", "OTHER", "permission_level", "READ_WRITE", "targetable", false,
				"targetable_types", List.of(segments == null ? "CRM" : "FLEXIBLE"), "reasons_not_targetable", List.of("TOO_SMALL"), "_segments", segments);
		if (id == null) throw missing("custom_audience_id");
		Map<String, Object> e = get(a, "custom_audiences", id.toString());
		if (e == null || Boolean.TRUE.equals(e.get("deleted"))) throw new ApiError(404, "NOT_FOUND", "Custom audience " + id + " was not found");
		if (apply && op.equals("Delete")) put(a, "custom_audiences", "id", id, "deleted", true);
		if (apply && op.equals("Update")) for (String k : List.of("name", "description", "_segments")) if (p.get(k.replace("_", "")) != null) put(a, "custom_audiences", "id", id, k, p.get(k.replace("_", "")));
		return e;
	}

	/** Segments of a flexible audience: {boolean_operator, child_segments: [...]} or {custom_audience_id, frequency, ...}. */
	private void checkSegments(String a, Object s) {
		Map<String, Object> seg = map(s);
		Object id = seg.get("custom_audience_id"), op = seg.get("boolean_operator");
		boolean child = false;
		if (op != null && !op.toString().matches("AND|OR")) throw invalid("boolean_operator");
		if (seg.get("child_segments") instanceof List<?> l) for (Object c : l) if (c instanceof Map && (child = true)) checkSegments(a, c);
		Map<String, Object> e = id == null ? null : get(a, "custom_audiences", id.toString());
		if (id == null && !child || id != null && (e == null || Boolean.TRUE.equals(e.get("deleted")))) throw invalid("segments: custom_audience_id " + id);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> users(Map<String, Object> audience, String body, Map<String, String> p) {
		if (!(parse(body) instanceof List<?> ops) || ops.isEmpty()) throw new ApiError(400, "INVALID_PARAMETER", "The body must be a JSON array of operations");
		for (Object op : ops) {
			if (!String.valueOf(map(op).get("operation_type")).matches("Update|Delete")) throw invalid("operation_type");
			if (!(map(map(op).get("params")).get("users") instanceof List<?> u)) throw missing("users");
			else if (u.size() > 2500) throw new ApiError(400, "INVALID_PARAMETER", "At most 2500 users may be given in one request");
		}
		Set<Set<String>> members = (Set<Set<String>>) audience.get("_users");
		long total = 0, success = 0;
		for (Object op : ops)
			for (Object u : (List<?>) map(map(op).get("params")).get("users")) {
				Set<String> ids = new HashSet<>();
				boolean ok = u instanceof Map<?, ?> um && !um.isEmpty(); // a user: identifier type -> values; the hashed ones SHA-256 in hex
				if (ok) for (Map.Entry<?, ?> f : ((Map<?, ?>) u).entrySet()) {
					boolean hashed = HASHED.contains(f.getKey());
					ok &= f.getValue() instanceof List<?> vs && !vs.isEmpty() && (hashed || PLAIN.contains(f.getKey()));
					if (f.getValue() instanceof List<?> vs) for (Object v : vs) {
						ok &= hashed ? String.valueOf(v).matches("[0-9a-fA-F]{64}") : !String.valueOf(v).isBlank();
						ids.add(f.getKey() + ":" + String.valueOf(v).toLowerCase(Locale.ROOT));
					}
				}
				total++;
				if (ok) success++;
				boolean update = "Update".equals(map(op).get("operation_type")); // a user who shares an identifier is the same user
				if (ok) members.removeIf(known -> !Collections.disjoint(known, ids) && (!update || ids.addAll(known) || true));
				if (ok && update) members.add(ids);
			}
		audience.putAll(m("audience_size", members.size(), "updated_at", now()));
		return m("request", m("params", echo(p)), "data", m("success_count", success, "total_count", total));
	}

	// ---- analytics: from hourly impressions of each promoted tweet (while its line item runs) and organic tweet ----

	private List<Leaf> leaves(String a) {
		List<Leaf> out = new ArrayList<>();
		for (Map<String, Object> pt : rows(a, "promoted_tweets")) {
			Map<String, Object> li = get(a, "line_items", str(pt.get("line_item_id"))), c = li == null ? Map.of() : get(a, "campaigns", str(li.get("campaign_id")));
			li = li == null ? Map.of() : li;
			c = c == null ? Map.of() : c;
			out.add(new Leaf(str(pt.get("id")), seconds(li.get("start_time"), 0), seconds(li.get("end_time"), Long.MAX_VALUE), li.get("placements") instanceof List<?> pl ? pl : List.of(),
				Arrays.asList(str(pt.get("id")), str(pt.get("line_item_id")), str(c.get("id")), str(c.get("funding_instrument_id")), a), false));
		}
		for (Map<String, Object> t : rows(a, "tweets"))
			out.add(new Leaf(str(t.get("id_str")), t.get("created_at") == null ? 0 : OffsetDateTime.parse(str(t.get("created_at")), TWEET_TIME).toEpochSecond(),
				Long.MAX_VALUE, List.of("ALL_ON_TWITTER"), List.of(str(t.get("id_str"))), true));
		return out;
	}

	private static boolean of(Leaf l, int entity, String id) { return l.organic() == (entity == 5) && id.equals(l.chain().get(entity == 5 ? 0 : entity)); }

	private static long impressions(Leaf l, long t, String placement) {
		if (t < l.from() || t >= l.to() || !l.placements().contains(placement)) return 0;
		long hour = t / 3600 % 24, v = (20 + Math.floorMod(l.id().hashCode(), 80)) * (hour >= 14 ? 3 : hour >= 6 ? 2 : 1) + Math.floorMod((l.id() + t).hashCode(), 10);
		return placement.equals("PUBLISHER_NETWORK") ? v / 3 : v;
	}

	private Map<String, Object> stats(String a, Map<String, String> p) {
		int entity = ENTITIES.indexOf(required(p, "entity"));
		List<String> ids = List.of(required(p, "entity_ids").split("\\s*,\\s*")), groups = List.of(required(p, "metric_groups").split("\\s*,\\s*"));
		String granularity = required(p, "granularity"), placement = required(p, "placement");
		long[] w = window(p, 7);
		int hours = (int) ((w[1] - w[0]) / 3600), step = switch (granularity) { case "HOUR" -> 1; case "DAY" -> 24; case "TOTAL" -> hours; default -> throw invalid("granularity"); };
		if (entity < 0 || ids.size() > 20 || !placement.matches("ALL_ON_TWITTER|PUBLISHER_NETWORK|SPOTLIGHT|TREND")) throw invalid(entity < 0 ? "entity" : ids.size() > 20 ? "entity_ids" : "placement");
		List<Leaf> leaves = leaves(a);
		List<Object> data = new ArrayList<>();
		for (String id : ids) {
			if (get(a, STORED.get(entity), id) == null) throw invalid("entity_ids: " + id);
			long[] imp = new long[hours];
			for (Leaf l : leaves) if (of(l, entity, id)) for (int k = 0; k < hours; k++) imp[k] += impressions(l, w[0] + k * 3600L, placement);
			Map<String, Object> metrics = new LinkedHashMap<>();
			for (String g : groups) {
				String[] spec = Arrays.stream(GROUPS).filter(s -> s.startsWith(g + "|")).findFirst().orElseThrow(() -> invalid("metric_groups")).split("\\|");
				String[] names = spec[3].split(" ");
				for (int n = 0; n < names.length; n++) {
					String[] f = names[n].split(":");
					long factor = f.length > 2 ? Long.parseLong(f[1]) : 1, div = f.length > 1 ? Long.parseLong(f[f.length - 1]) : 100 + 60 * n;
					Map<String, Object> parts = new LinkedHashMap<>();
					int k = 0;
					for (String part : spec[1].split(" ")) if (!part.isEmpty()) parts.put(part, series(imp, step, part.equals("sale_amount") ? 25_000_000 : factor, div << k++));
					metrics.put(spec[2] + f[0], spec[1].isEmpty() ? series(imp, step, factor, div) : parts.values().stream().allMatch(Objects::isNull) ? null : parts);
				}
			}
			data.add(m("id", id, "id_data", List.of(m("segment", null, "metrics", metrics))));
		}
		return m("data_type", "stats", "time_series_length", (hours + step - 1) / step, "data", data, "request", m("params", m("start_time", iso(w[0]), "end_time", iso(w[1]),
			"granularity", granularity, "entity", p.get("entity"), "entity_ids", ids, "placement", placement, "metric_groups", groups)));
	}

	/** A metric per interval of `step` hours: factor/div of the impressions, summed up so that every granularity adds up the same. */
	private static List<Long> series(long[] imp, int step, long factor, long div) {
		List<Long> s = new ArrayList<>();
		long sum = 0, before = 0;
		for (int k = 0; k < imp.length; k++) {
			sum += imp[k];
			if ((k + 1) % step == 0 || k == imp.length - 1) { s.add(sum * factor / div - before); before = sum * factor / div; }
		}
		return before > 0 ? s : null;
	}

	private Map<String, Object> active(String a, Map<String, String> p) {
		int entity = ENTITIES.indexOf(required(p, "entity"));
		long[] w = window(p, 90);
		if (entity < 0 || entity > 3) throw invalid("entity");
		Map<String, long[]> spans = new LinkedHashMap<>();
		Map<String, Set<Object>> placements = new HashMap<>();
		for (Leaf l : leaves(a)) {
			long s = Math.max(l.from(), w[0]), e = Math.min(l.to(), w[1]);
			String id = l.organic() ? null : l.chain().get(entity);
			if (id == null || s >= e || l.placements().isEmpty() || !in(p, "line_item_ids", l, 1) || !in(p, "campaign_ids", l, 2) || !in(p, "funding_instrument_ids", l, 3)) continue;
			long[] span = spans.computeIfAbsent(id, k -> new long[] {s, e});
			span[0] = Math.min(span[0], s);
			span[1] = Math.max(span[1], e);
			placements.computeIfAbsent(id, k -> new LinkedHashSet<>()).addAll(l.placements());
		}
		List<Object> data = new ArrayList<>();
		spans.forEach((id, s) -> data.add(m("entity_id", id, "activity_start_time", iso(s[0]), "activity_end_time", iso(s[1]), "placements", new ArrayList<>(placements.get(id)))));
		return one(data, p);
	}

	private static boolean in(Map<String, String> p, String name, Leaf l, int index) {
		return p.get(name) == null || List.of(p.get(name).split("\\s*,\\s*")).contains(l.chain().get(index));
	}

	private Map<String, Object> reach(String a, String kind, Map<String, String> p) {
		String name = kind.equals("campaigns") ? "campaign_ids" : "funding_instrument_ids";
		List<String> ids = List.of(required(p, name).split("\\s*,\\s*"));
		long[] w = window(p, 90);
		if (ids.size() > 20) throw invalid(name);
		List<Leaf> leaves = leaves(a);
		List<Object> data = new ArrayList<>();
		for (String id : ids) {
			if (get(a, kind, id) == null) throw invalid(name + ": " + id);
			long total = 0;
			for (Leaf l : leaves) if (of(l, name.equals("campaign_ids") ? 2 : 3, id)) for (long t = w[0]; t < w[1]; t += 3600) total += impressions(l, t, "ALL_ON_TWITTER") + impressions(l, t, "PUBLISHER_NETWORK");
			long reach = total * 10 / (10 + Math.max(1, (w[1] - w[0]) / 86400)); // the longer the window, the more often people see the ads
			data.add(m("id", id, "total_audience_reach", reach, "average_frequency", reach == 0 ? 0.0 : Math.round(total * 100.0 / reach) / 100.0));
		}
		return one(data, p);
	}

	/** start_time and end_time: ISO 8601, whole hours, end after start, at most maxDays apart. */
	private static long[] window(Map<String, String> p, int maxDays) {
		long[] w = new long[2];
		for (int i = 0; i < 2; i++) {
			String name = i == 0 ? "start_time" : "end_time";
			try {
				w[i] = OffsetDateTime.from(ISO.parse(required(p, name).replace(' ', '+'))).toEpochSecond();
			} catch (DateTimeException e) { throw invalid(name); }
		}
		if (w[0] % 3600 != 0 || w[1] % 3600 != 0) throw new ApiError(400, "INVALID_PARAMETER", "start_time and end_time must be expressed in whole hours");
		if (w[1] <= w[0] || w[1] - w[0] > maxDays * 86400L) throw new ApiError(400, "INVALID_TIME_WINDOW", "end_time must be after start_time and at most " + maxDays + " days later");
		return w;
	}

	// ---- helpers ----

	private static ApiError notFound() { return new ApiError(404, "ROUTE_NOT_FOUND", "The requested resource could not be found"); }

	private static ApiError invalid(String param) { return new ApiError(400, "INVALID_PARAMETER", "Invalid value for \"" + param + "\""); }

	private static ApiError missing(String param) { return new ApiError(400, "MISSING_PARAMETER", "\"" + param + "\" is a required parameter"); }

	private static String required(Map<String, String> p, String name) {
		if (p.get(name) == null || p.get(name).isEmpty()) throw missing(name);
		return p.get(name);
	}

	private static Map<String, Object> echo(Map<String, String> p) {
		Map<String, Object> out = new LinkedHashMap<>();
		p.forEach((k, v) -> out.put(k, k.endsWith("_ids") ? List.of(v.split("\\s*,\\s*")) : v));
		return out;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> map(Object o) {
		if (o instanceof Map) return (Map<String, Object>) o;
		throw new ApiError(400, "INVALID_PARAMETER", "A JSON object was expected");
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
		return out;
	}

	private static String key(String account, String type, String id) { return (type.equals("accounts") ? "" : account) + "|" + type + "|" + id; }

	private List<Map<String, Object>> rows(String a, String type) {
		List<Map<String, Object>> out = new ArrayList<>();
		store.forEach((k, v) -> { if (k.startsWith(key(a, type, ""))) out.add(v); });
		return out;
	}

	private static String str(Object o) { return o == null ? null : String.valueOf(o); }

	private static long seconds(Object iso, long otherwise) { return iso == null ? otherwise : Instant.parse(iso.toString()).getEpochSecond(); }

	private static String iso(long seconds) { return Instant.ofEpochSecond(seconds).toString(); }

	/** JSON of maps, collections, strings, numbers, booleans and null; map keys starting with "_" are the stand-in's own. */
	private static String json(Object o) {
		StringBuilder b = new StringBuilder();
		if (o instanceof Map<?, ?> map) {
			map.forEach((k, v) -> { if (!k.toString().startsWith("_")) b.append(b.length() == 0 ? "{" : ",").append(json(k.toString())).append(':').append(json(v)); });
			return b.length() == 0 ? "{}" : b + "}";
		}
		if (o instanceof Collection<?> c) {
			c.forEach(x -> b.append(b.length() == 0 ? "[" : ",").append(json(x)));
			return b.length() == 0 ? "[]" : b + "]";
		}
		if (!(o instanceof String s)) return String.valueOf(o);
		for (char c : s.toCharArray()) b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return "\"" + b + "\"";
	}

	private static Object parse(String s) {
		try {
			int[] i = {0};
			Object v = value(s, i);
			if (s.substring(i[0]).isBlank()) return v;
		} catch (RuntimeException e) { /* below */ }
		throw new ApiError(400, "INVALID_JSON", "The request body is not valid JSON");
	}

	private static char next(String s, int[] i) {
		while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
		return s.charAt(i[0]);
	}

	private static Object value(String s, int[] i) {
		char c = next(s, i);
		if (c == '{' || c == '[') {
			char end = c == '{' ? '}' : ']';
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			i[0]++;
			if (next(s, i) == end) i[0]++;
			else {
				do {
					if (c == '[') list.add(value(s, i));
					else if (value(s, i) instanceof String k && next(s, i) == ':' && ++i[0] > 0) map.put(k, value(s, i));
					else throw new IllegalArgumentException();
				} while (next(s, i) == ',' && ++i[0] > 0);
				if (s.charAt(i[0]++) != end) throw new IllegalArgumentException();
			}
			return c == '{' ? map : list;
		}
		if (c == '"') {
			StringBuilder b = new StringBuilder();
			for (i[0]++; (c = s.charAt(i[0]++)) != '"'; )
				if (c != '\\') b.append(c);
				else if ((c = s.charAt(i[0]++)) == 'u') { b.append((char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16)); i[0] += 4; }
				else b.append(switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; });
			return b.toString();
		}
		for (String w : new String[] {"true", "false", "null"}) if (s.startsWith(w, i[0])) { i[0] += w.length(); return w.equals("null") ? null : Boolean.valueOf(w); }
		int start = i[0];
		while (i[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(i[0])) >= 0) i[0]++;
		String n = s.substring(start, i[0]);
		return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
	}

	// ---- seeded data ----

	private void seed() {
		String[] accounts = {ACCOUNT, "Main", "America/Los_Angeles", PAGING_ACCOUNT, "Paging", "Europe/London", DELETED_ACCOUNT, "Closed", "UTC"};
		for (int i = 0; i < accounts.length; i += 3)
			put(null, "accounts", "id", accounts[i], "name", "Stand-in " + accounts[i + 1] + " Account", "approval_status", "ACCEPTED", "timezone", accounts[i + 2],
				"timezone_switch_at", T0, "salt", Integer.toHexString(accounts[i].hashCode()) + "9fe3ab6c2d8b4d27a1c0e5f4", "deleted", i == 6);
		String[] instruments = {ACCOUNT, "lygyi", "CREDIT_CARD", "Visa ending in 4242", ACCOUNT, "lygyj", "INSERTION_ORDER", "Insertion order 2024-001",
			ACCOUNT, "lygyk", "CREDIT_CARD", "Mastercard ending in 5100", PAGING_ACCOUNT, "lyh01", "CREDIT_CARD", "Visa ending in 1881"};
		for (int i = 0; i < instruments.length; i += 4)
			put(instruments[i], "funding_instruments", "id", instruments[i + 1], "account_id", instruments[i], "type", instruments[i + 2], "description", instruments[i + 3],
				"currency", "USD", "credit_limit_local_micro", 500_000_000_000L, "funded_amount_local_micro", 125_000_000_000L, "credit_remaining_local_micro", 375_000_000_000L,
				"start_time", T0, "end_time", null, "cancelled", false, "deleted", i == 8);
		String[] campaigns = {"8wku2", "Spring Sale", "lygyi", "ACTIVE", "8wku3", "Brand Awareness", "lygyi", "PAUSED", "8wku4", "App Installs", "lygyj", "ACTIVE",
			"8wku5", "Retargeting", "lygyj", "DRAFT", "8wku6", "Old Promo", "lygyi", "PAUSED"};
		for (int i = 0; i < campaigns.length; i += 4) campaign(ACCOUNT, campaigns[i], campaigns[i + 1], campaigns[i + 2], campaigns[i + 3], 10_000_000L * (i / 4 + 1), i == 16);
		for (int i = 1; i <= 205; i++) campaign(PAGING_ACCOUNT, Long.toString(12_000_000L + i, 36), String.format("Paging Campaign %03d", i), "lyh01", "ACTIVE", 1_000_000L * i, false);
		String[] lineItems = {"8v7jo", "8wku2", "Spring Sale - Timeline", "ENGAGEMENTS", "ALL_ON_TWITTER", "2024-02-01", null,
			"8v7jp", "8wku2", "Spring Sale - Network", "WEBSITE_CLICKS", "ALL_ON_TWITTER PUBLISHER_NETWORK", "2024-02-01", "2024-06-30",
			"8v7jq", "8wku3", "Awareness - Video", "REACH", "ALL_ON_TWITTER", "2024-03-01", null,
			"8v7jr", "8wku4", "Installs - Android", "APP_INSTALLS", "PUBLISHER_NETWORK", "2024-03-15", null,
			"8v7js", "8wku6", "Old Promo - Timeline", "ENGAGEMENTS", "ALL_ON_TWITTER", "2023-10-01", "2023-12-31"};
		for (int i = 0; i < lineItems.length; i += 7)
			put(ACCOUNT, "line_items", "id", lineItems[i], "campaign_id", lineItems[i + 1], "name", lineItems[i + 2], "objective", lineItems[i + 3],
				"placements", List.of(lineItems[i + 4].split(" ")), "product_type", "PROMOTED_TWEETS", "bid_strategy", "AUTO", "bid_amount_local_micro", 1_500_000L,
				"pay_by", "IMPRESSION", "entity_status", "ACTIVE", "include_sentiment", "POSITIVE_ONLY", "start_time", lineItems[i + 5] + "T00:00:00Z",
				"end_time", lineItems[i + 6] == null ? null : lineItems[i + 6] + "T00:00:00Z", "advertiser_domain", "example.com", "categories", List.of("IAB3"),
				"goal", "ENGAGEMENT", "currency", "USD", "deleted", i == 28);
		String[] tweets = {"1", "Spring sale starts today! #SpringSale", "2024-01-30", "2", "Fresh picks for spring #SpringSale #deals", "2024-01-31",
			"3", "Get the Stand-in app #app", "2024-03-10", "4", "Watch our story #brand", "2024-02-25", "5", "Thanks for 10k followers! #milestone", "2024-02-14",
			"6", "Summer is coming #summer", "2024-04-01"};
		for (int i = 0; i < tweets.length; i += 3) { // 5 is organic, 6 scheduled; 3 and 4 have cards
			List<Object> tags = new ArrayList<>();
			for (Matcher m = Pattern.compile("#(\\w+)").matcher(tweets[i + 1]); m.find(); ) tags.add(m("text", m.group(1), "indices", List.of(m.start(), m.end())));
			put(ACCOUNT, "tweets", "id", 1750000000000000000L + i / 3 + 1, "id_str", "175000000000000000" + tweets[i], "full_text", tweets[i + 1],
				"created_at", TWEET_TIME.format(OffsetDateTime.parse(tweets[i + 2] + "T16:00:00Z")), "lang", "en", "source", "<a href=\"https://ads.x.com\">X Ads</a>",
				"truncated", false, "favorited", false, "favorite_count", 7 * i, "retweeted", false, "retweet_count", i, "nullcast", i != 12,
				"scheduled_at", i == 15 ? "2030-06-01T16:00:00Z" : null, "card_uri", i == 6 || i == 9 ? "card://150702251256747622" + (i / 3 + 3) : null,
				"scopes", m("followers", false), "entities", m("hashtags", tags, "symbols", List.of(), "user_mentions", List.of(), "urls", List.of()),
				"user", m("id", Long.parseLong(USER_ID), "id_str", USER_ID, "name", "Stand-in Advertiser", "screen_name", SCREEN_NAME, "url", "https://example.com"));
		}
		for (String t : "1efwlo 8v7jo 1,1efwlp 8v7jo 2,1efwlq 8v7jp 2,1efwlr 8v7jq 4,1efwls 8v7jr 3,1efwlt 8v7js 1".split(","))
			put(ACCOUNT, "promoted_tweets", "id", t.split(" ")[0], "line_item_id", t.split(" ")[1], "tweet_id", "175000000000000000" + t.split(" ")[2],
				"entity_status", "ACTIVE", "approval_status", "ACCEPTED", "deleted", t.startsWith("1efwlt"));
		card("4", "Spring sale website card", "IMAGE_WEBSITE", m("type", "MEDIA", "media_key", "3_1507022461237579777"),
			m("type", "DETAILS", "title", "Shop the spring sale", "destination", m("type", "WEBSITE", "url", "https://example.com/spring")));
		card("5", "App carousel", "MIXED_MEDIA_CAROUSEL_APP", m("type", "SWIPEABLE_MEDIA", "media_keys", List.of("3_1507022461237579778", "3_1507022461237579779", "13_1507022461237579780")),
			m("type", "BUTTON", "label", m("type", "ENUM", "value", "INSTALL"), "destination", m("type", "APP", "country_code", "US", "googleplay_app_id", "com.example.standin",
				"ios_app_store_identifier", "333903271", "googleplay_deep_link", "standin://open", "ios_deep_link", "standin://open")));
		card("6", "Brand video card", "VIDEO_WEBSITE", m("type", "MEDIA", "media_key", "13_1507022461237579781"),
			m("type", "DETAILS", "title", "Our story", "destination", m("type", "WEBSITE", "url", "https://example.com/story")));
		String[] audiences = {"1nmth", "Newsletter subscribers", "LIST", "1nmti", "Site visitors", "WEB", "1nmtj", "Old contest entrants", "LIST"};
		for (int i = 0; i < audiences.length; i += 3)
			put(ACCOUNT, "custom_audiences", "id", audiences[i], "name", audiences[i + 1], "description", null, "audience_type", audiences[i + 2],
				"audience_size", i == 3 ? 12500 : null, "owner_account_id", ACCOUNT, "partner_source", "OTHER", "permission_level", "READ_WRITE", "targetable", i == 3,
				"targetable_types", List.of(i == 3 ? "WEB" : "CRM"), "reasons_not_targetable", i == 3 ? List.of() : List.of("TOO_SMALL"), "deleted", i == 6);
		put(ACCOUNT, "permissions", "id", "1nmtl", "custom_audience_id", "1nmth", "granted_account_id", PAGING_ACCOUNT, "permission_level", "READ_ONLY");
		put(ACCOUNT, "permissions", "id", "1nmtm", "custom_audience_id", "1nmti", "granted_account_id", PAGING_ACCOUNT, "permission_level", "READ_WRITE");
	}

	private void campaign(String a, String id, String name, String instrument, String status, long daily, boolean deleted) {
		put(a, "campaigns", "id", id, "name", name, "funding_instrument_id", instrument, "entity_status", status, "currency", "USD", "standard_delivery", true,
			"daily_budget_amount_local_micro", daily, "total_budget_amount_local_micro", daily * 30, "budget_optimization", "CAMPAIGN", "deleted", deleted);
	}

	private void card(String n, String name, String type, Object... components) {
		put(ACCOUNT, "cards", "id", "150702251256747622" + n, "name", name, "card_type", type, "card_uri", "card://150702251256747622" + n, "components", List.of(components));
	}
}
