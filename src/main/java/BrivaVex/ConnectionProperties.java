package BrivaVex;

import java.util.Hashtable;

/**
 * The properties of a connection. Names are matched as the driver's connect does: without case,
 * spaces or underscores (names starting with "_persist_" keep their underscores).
 */
public class ConnectionProperties {

  protected Hashtable<String, Object> properties;
  private StatementContext context = null;

  public ConnectionProperties(Hashtable<String, Object> properties) {
    this.properties = properties == null ? new Hashtable<String, Object>() : properties;
  }

  public static String normalizeName(String name) {
    String key = name.replace(" ", "").toLowerCase();
    return key.startsWith("_persist_") ? key : key.replace("_", "");
  }

  /** The property's value as text, or null. */
  public String get(String name) {
    Object value = properties.get(normalizeName(name));
    return value == null ? null : value.toString();
  }

  public String getProperty(String name) {
    return get(name);
  }

  public Object getObject(String name) {
    return properties.get(normalizeName(name));
  }

  public void set(String name, Object value) {
    if (value == null) {
      properties.remove(normalizeName(name));
    } else {
      properties.put(normalizeName(name), value);
    }
  }

  public int getInt(String name, int defaultValue) {
    try {
      return Integer.parseInt(get(name).trim());
    } catch (Exception ex) {
      return defaultValue;
    }
  }

  /** Keeps the constraint type an operation reports, when it reports one. */
  public void setConstraintType(String type, String operation) {
    if (!StringUtils.isEmpty(type)) {
      properties.put("constrainttype", type);
    }
  }

  public Hashtable<String, Object> getProperties() {
    return properties;
  }

  /** The connection engine whose operations the scripts call. */
  public void setContext(StatementContext context) {
    this.context = context;
  }

  public StatementContext getContext() {
    return context;
  }

  /** The connection's temporary tables. */
  public ApiConnection getApiConnection() {
    return context.getApiConnection();
  }

  public ApiConnection getApi() {
    return getApiConnection();
  }

  /** The driver's operation of that name for the scripts (rsb:call op=...), or null when the name is a script file. */
  public RequestListener getOperation(String name) {
    return context == null ? null : context.getOperation(name);
  }
}
