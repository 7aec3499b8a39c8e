package BrivaVex;

/**
 * Checks a response for the error its request's error paths point at (set by
 * SettingsUtil.configureErrorHandling).
 */
public class ResponseParser {

  private String format;
  private HttpRequest request;
  private boolean validate = false;
  private String error = null;

  public ResponseParser(String format, HttpRequest request) {
    this.format = format;
    this.request = request;
  }

  public void setValidate(boolean validate) {
    this.validate = validate;
  }

  public void parse(byte[] body) throws DriverException {
    error = null;
    String text = new String(body, java.nio.charset.StandardCharsets.UTF_8).trim();
    if (!validate || !"JSON".equalsIgnoreCase(format) || text.length() == 0) {
      return;
    }
    error = errorOf(JsonParser.read(text), request.getSettings());
  }

  /** The message at the first error path that has one, or null. */
  static String errorOf(Object document, ResultRow settings) {
    for (int i = 0; i < settings.getCount("errormessagepaths"); i++) {
      Object message = JsonParser.select(document, settings.getValue("errormessagepaths", i));
      if (message != null && !(message instanceof java.util.Map) && !(message instanceof java.util.Vector)) {
        return message.toString();
      }
    }
    return null;
  }

  public String getError() {
    return error;
  }
}
