package BrivaVex;

/**
 * An HTTP request of an operation: its settings row (credentials, error paths, rate-limit delay)
 * and the connection's HTTP options (proxy, SSLServerCert, timeout).
 */
public class HttpRequest {

  private ResultRow settings;
  private ResultRow options;

  public HttpRequest(ResultRow settings, ResultRow options) {
    this.settings = settings == null ? new ResultRow() : settings;
    this.options = options == null ? new ResultRow() : options;
  }

  public ResultRow getSettings() {
    return settings;
  }

  public ResultRow getOptions() {
    return options;
  }

  /** A setting of the request, else an option of the connection. */
  public String get(String name) {
    return SettingsUtil.defaultIfEmpty(settings.get(name), options.get(name));
  }
}
