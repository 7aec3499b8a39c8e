package BrivaVex;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Reads one page of a JSON response into rows: a row for each element at the repeat path (or for each
 * element of its sub-repeat element), fields flattened into lower-case attributes named by their path
 * (a_b), element-map paths and aggregate paths set under their names (aggregates as XML or JSON text),
 * and the values at the scope paths (such as the next cursor) mapped onto every row. Each row goes to
 * the request's per-row hook (or is pushed to the context), then the page goes to its per-page hook.
 */
public class JsonPager {

  public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

  private OperationContext context;
  private String format = "JSON";
  private Hashtable aggregates = new Hashtable();
  private Hashtable elementMap = new Hashtable();
  private String subRepeatElement = null;
  private String aggregateFormat = "JSON";
  private String dateFormat = DEFAULT_DATE_FORMAT;
  private boolean expandArrays = false;
  private boolean expandObjects = false;
  private boolean keepRaw = false;
  private PageableRequest request = null;
  private Vector<ResultRow> rows = new Vector<ResultRow>();

  public JsonPager(OperationContext context) {
    this.context = context;
  }

  public void setFormat(String format) { this.format = format; }
  public void setAggregates(Hashtable aggregates) { this.aggregates = aggregates; }
  public void setElementMap(Hashtable elementMap) { this.elementMap = elementMap; }
  public void setSubRepeatElement(String path) { this.subRepeatElement = path; }
  public void setAggregateFormat(String format) { this.aggregateFormat = format; }
  public void setDateFormat(String format) { this.dateFormat = format; }
  public void setExpandArrays(boolean expand) { this.expandArrays = expand; }
  public void setExpandObjects(boolean expand) { this.expandObjects = expand; }
  public void setKeepRaw(boolean keep) { this.keepRaw = keep; }
  public void setRequest(PageableRequest request) { this.request = request; }

  public int getRowCount() {
    return rows.size();
  }

  public Vector<ResultRow> getRows() {
    return rows;
  }

  /** Reads the page; scope maps paths outside the rows to the names their values get. */
  public void parse(String body, Hashtable scope, String repeatPath, boolean pushRows) throws DriverException {
    rows.clear();
    Object root = JsonParser.read(body);
    ResultRow mapped = new ResultRow();
    for (Enumeration e = scope.keys(); e.hasMoreElements();) {
      String path = (String) e.nextElement();
      Object value = JsonParser.select(root, path);
      if (value != null && !(value instanceof Map) && !(value instanceof Vector)) {
        JsonParser.flatten(value, (String) scope.get(path), mapped);
      }
    }
    String subField = subRepeatElement == null ? null : relative(subRepeatElement, repeatPath).substring(1);
    for (Object element : JsonParser.elements(JsonParser.select(root, repeatPath))) {
      Vector<Object> subItems = subField == null || !(element instanceof Map) ? null : JsonParser.elements(((Map<?, ?>) element).get(subField));
      for (int i = 0; i < (subItems == null || subItems.isEmpty() ? 1 : subItems.size()); i++) {
        Object item = element;
        if (subItems != null && !subItems.isEmpty()) {
          Map<String, Object> copy = new LinkedHashMap<String, Object>((Map<String, Object>) element);
          copy.put(subField, subItems.get(i));
          item = copy;
        }
        rows.add(toRow(item, repeatPath, mapped));
      }
    }
    for (ResultRow row : rows) {
      OperationContext rowContext = context.forRow(row, mapped);
      if (request != null) {
        request.addRow(rowContext);
      } else if (pushRows) {
        rowContext.pushRow();
      }
    }
    if (request != null) {
      request.processRows(new ArrayList<ResultRow>(rows));
    }
  }

  private static String relative(String path, String repeatPath) {
    return path.startsWith(repeatPath) ? path.substring(repeatPath.length()) : path;
  }

  private ResultRow toRow(Object item, String repeatPath, ResultRow mapped) {
    ResultRow row = new ResultRow();
    JsonParser.flatten(item, "", row);
    for (Enumeration e = elementMap.keys(); e.hasMoreElements();) {
      String path = (String) e.nextElement();
      String name = ((String) elementMap.get(path)).toLowerCase();
      row.remove(name);
      JsonParser.flatten(JsonParser.select(item, relative(path, repeatPath)), name, row);
    }
    for (Enumeration e = aggregates.keys(); e.hasMoreElements();) {
      String path = (String) e.nextElement();
      Object value = JsonParser.select(item, relative(path, repeatPath));
      String tag = path.substring(path.lastIndexOf('/') + 1);
      row.set(((String) aggregates.get(path)).toLowerCase(), value == null ? null
          : "XML".equalsIgnoreCase(aggregateFormat) ? toXml(tag, value) : toJson(value));
    }
    row.append(mapped);
    return row;
  }

  /** A value as XML elements named by its field (an array gives one element for each item). */
  static String toXml(String tag, Object value) {
    StringBuilder sb = new StringBuilder();
    if (value instanceof Vector) {
      for (Object item : (Vector<?>) value) {
        sb.append(toXml(tag, item));
      }
      return sb.toString();
    }
    sb.append('<').append(tag).append('>');
    if (value instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        sb.append(toXml(e.getKey().toString(), e.getValue()));
      }
    } else if (value != null) {
      sb.append(LogUtils.escapeXml(JsonParser.text(value)));
    }
    return sb.append("</").append(tag).append('>').toString();
  }

  /** A value as JSON text. */
  static String toJson(Object value) {
    if (value instanceof Map) {
      StringBuilder sb = new StringBuilder("{");
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        sb.append(sb.length() > 1 ? "," : "").append(StringUtils.quote(e.getKey().toString())).append(':').append(toJson(e.getValue()));
      }
      return sb.append('}').toString();
    }
    if (value instanceof Vector) {
      StringBuilder sb = new StringBuilder("[");
      for (Object item : (Vector<?>) value) {
        sb.append(sb.length() > 1 ? "," : "").append(toJson(item));
      }
      return sb.append(']').toString();
    }
    if (value instanceof String) {
      return StringUtils.quote((String) value);
    }
    return String.valueOf(value);
  }
}
