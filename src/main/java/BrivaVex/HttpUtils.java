package BrivaVex;

import java.util.List;

/**
 * Helpers for the driver's HTTP requests.
 */
public class HttpUtils {

  /** The connection properties that HTTP requests use, copied into a request row. */
  static final String[] HTTP_PROPERTIES = { "ProxyServer", "ProxyPort", "ProxyUser", "ProxyPassword", "ProxyAuthScheme",
      "SSLServerCert", "Timeout" };

  public static void applyProperties(ResultRow row, ConnectionProperties properties) {
    for (String name : HTTP_PROPERTIES) {
      // Empty or missing properties are not copied, so the row holds only those that are set.
      if (!SettingsUtil.isEmpty(properties.get(name))) {
        row.set(name, properties.get(name));
      }
    }
  }

  /** Whether the operator is in the comma-separated list of supported ones ("=" when none is given). */
  public static boolean supportsOperator(String supportedOperators, ComparisonOperator operator) {
    // Names are compared trimmed and without case: "=, >= " accepts >=.
    for (String op : SettingsUtil.defaultIfEmpty(supportedOperators, "=").split(",")) {
      if (op.trim().equalsIgnoreCase(operator.getText())) {
        return true;
      }
    }
    return false;
  }

  /** The value a column is given, handed back in the holder. */
  public static void resolveName(ValueExpression value, StringHolder name) {
    name.value = value == null ? null : value.getStringValue();
  }

  /** The connection's HTTP options for a request of the operation. */
  public static ResultRow getRequestOptions(OperationContext context) {
    ResultRow options = new ResultRow();
    applyProperties(options, (ConnectionProperties) context.getObject("connection"));
    return options;
  }

  public static ResultRow getOptions(OperationContext context) {
    return getRequestOptions(context);
  }

  public static ResultRow getHttpSettings(OperationContext context) {
    return getRequestOptions(context);
  }

  /**
   * The path of an entity: of the templates ("custom_audiences|custom_audiences/{id}"), the last whose
   * {placeholders} all have a parameter (names without case) with them filled in; with removeUsed the
   * parameters used are taken out of the list.
   */
  public static String buildEntityPath(List<NameValuePair> params, String[] templates, boolean removeUsed, boolean encode, ConnectionProperties connection) {
    // The last template that fills wins, so more specific templates go later. When none fills, the
    // first is used with its placeholders cut out: "accounts/{account_id}" without account_id
    // gives "accounts/".
    String path = templates[0];
    for (String template : templates) {
      // This trial pass never removes parameters. Only the final fill below may do so.
      if (fill(template, params, false, encode) != null) {
        path = template;
      }
    }
    String filled = fill(path, params, removeUsed, encode);
    return filled == null ? path.replaceAll("\\{[^}]*\\}", "") : filled;
  }

  public static String buildEndpoint(List<NameValuePair> params, String[] templates, boolean removeUsed, boolean encode, ConnectionProperties connection) {
    return buildEntityPath(params, templates, removeUsed, encode, connection);
  }

  public static String buildPath(List<NameValuePair> params, String template, ConnectionProperties connection) {
    return buildEntityPath(params, new String[] { template }, true, true, connection);
  }

  private static String fill(String template, List<NameValuePair> params, boolean removeUsed, boolean encode) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (true) {
      int open = template.indexOf('{', i);
      if (open < 0) {
        return sb.append(template.substring(i)).toString();
      }
      int close = template.indexOf('}', open);
      String name = template.substring(open + 1, close);
      NameValuePair found = null;
      for (NameValuePair p : params) {
        // The last parameter of that name with a non-empty value is used. Empty values count as
        // missing.
        if (p.name.equalsIgnoreCase(name) && !SettingsUtil.isEmpty(p.value)) {
          found = p;
        }
      }
      if (found == null) {
        return null;
      }
      if (removeUsed) {
        // Removal happens as each placeholder fills, before later placeholders are checked.
        params.remove(found);
      }
      sb.append(template, i, open).append(encode ? TwitterClient.encode(found.value) : found.value);
      i = close + 1;
    }
  }

  /** "?a=1&b=2" of the parameters (values encoded when asked), or "" for none. */
  public static String buildQueryString(List<NameValuePair> params, boolean encode) {
    StringBuilder sb = new StringBuilder();
    for (NameValuePair p : params) {
      // Names are always encoded. Values are encoded only when encode is set.
      sb.append(sb.length() == 0 ? '?' : '&').append(TwitterClient.encode(p.name)).append('=').append(encode ? TwitterClient.encode(p.value) : p.value);
    }
    return sb.toString();
  }

  /** The values the connection keeps for its life. */
  public static SessionContext getSession(OperationContext context) {
    return ((ConnectionProperties) context.getObject("connection")).getContext().getSession();
  }

  public static SessionContext getConnectionParams(OperationContext context) {
    return getSession(context);
  }

  public static Object getSessionValue(SessionContext session, String name) {
    return session.get(name);
  }

  public static Object findValue(SessionContext session, String name) {
    return getSessionValue(session, name);
  }

  public static void setSessionValue(SessionContext session, String name, Object value) {
    // A null value removes the name instead of storing it.
    if (value == null) {
      session.remove(name);
    } else {
      session.put(name, value);
    }
  }

  /** Keeps the rows a batch request gave in the connection (LastResultInfo#TEMP). */
  public static void applyBatchResults(Object context, ApiConnection connection, List<ResultRow> rows) {
    connection.setLastResult(rows);
  }

  public static void applyResults(Object context, ApiConnection connection, List<ResultRow> rows) {
    applyBatchResults(context, connection, rows);
  }

  public static byte[] digest(String algorithm, byte[] data) throws DriverException {
    try {
      // Algorithm names follow java.security, such as "SHA-256". An unknown name becomes a
      // DriverException.
      return java.security.MessageDigest.getInstance(algorithm).digest(data);
    } catch (java.security.NoSuchAlgorithmException ex) {
      throw new DriverException("Digest", ex.getMessage());
    }
  }

  /** The name=value pairs of a connection string ("a=1;b=2"), names as written; parts without '=' are left out. */
  public static java.util.Hashtable<String, String> parse(String text) {
    java.util.Hashtable<String, String> pairs = new java.util.Hashtable<String, String>();
    for (String part : text.split(";")) {
      int eq = part.indexOf('=');
      // There is no quote handling here, unlike ConfigParser.parse, so a ';' inside quotes splits
      // the value. A part starting with '=' is skipped.
      if (eq > 0) {
        pairs.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
      }
    }
    return pairs;
  }
}
