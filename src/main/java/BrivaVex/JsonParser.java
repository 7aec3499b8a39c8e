package BrivaVex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Reads JSON text. Objects become maps (fields in order), arrays vectors, numbers BigDecimals, strings
 * their text, true/false Booleans. Paths such as "/json/errors/[1]/message" select a value ("/json" is the document,
 * "[n]" the n-th element, from 1); parse gives a row for each element at a path, its fields flattened
 * into attributes named by their path below it, lower case and joined with '_'.
 */
public class JsonParser {

  private OperationContext context;
  private Vector<ResultRow> nodes = new Vector<ResultRow>();

  public JsonParser(OperationContext context) {
    this.context = context;
  }

  /** A row for each element at the path of the JSON text (an object at the path is one element). */
  public void parse(String text, String path) throws DriverException {
    nodes.clear();
    for (Object element : elements(select(read(text), path))) {
      ResultRow row = new ResultRow();
      flatten(element, "", row);
      nodes.add(row);
    }
  }

  public Vector<ResultRow> getNodes() {
    return nodes;
  }

  /** The elements of an array, an object alone, or none for null. */
  static Vector<Object> elements(Object value) {
    Vector<Object> list = new Vector<Object>();
    if (value instanceof Vector) {
      list.addAll((Vector<?>) value);
    } else if (value != null) {
      list.add(value);
    }
    return list;
  }

  /** The value at the path, or null. */
  static Object select(Object root, String path) {
    Object value = root;
    for (String part : path.split("/")) {
      if (part.length() == 0 || (value == root && part.equals("json"))) {
        continue;
      }
      if (part.startsWith("[") && part.endsWith("]") && value instanceof Vector) {
        int i = Integer.parseInt(part.substring(1, part.length() - 1)) - 1;
        value = i >= 0 && i < ((Vector<?>) value).size() ? ((Vector<?>) value).get(i) : null;
      } else if (value instanceof Map) {
        value = ((Map<?, ?>) value).get(part);
      } else {
        return null;
      }
    }
    return value;
  }

  /** Adds the values under a value to the row: fields named by their path, an array's values one after another. */
  static void flatten(Object value, String name, ResultRow row) {
    if (value instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
        String key = e.getKey().toString().toLowerCase();
        flatten(e.getValue(), name.length() == 0 ? key : name + "_" + key, row);
      }
    } else if (value instanceof Vector) {
      for (Object item : (Vector<?>) value) {
        flatten(item, name, row);
      }
    } else if (name.length() > 0) {
      row.set(name + "#", text(value));
    }
  }

  /** A scalar value as text (numbers as written, without exponent), or null. */
  static String text(Object value) {
    return value == null ? null : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).toPlainString() : value.toString();
  }

  // ---- reading

  public static Object read(String text) throws DriverException {
    int[] pos = { 0 };
    Object value = readValue(text, pos);
    skipSpace(text, pos);
    if (pos[0] < text.length()) {
      throw error(text, pos);
    }
    return value;
  }

  private static DriverException error(String text, int[] pos) {
    return new DriverException("JSON", "Invalid JSON at position " + pos[0] + ": "
        + text.substring(Math.max(0, pos[0] - 20), Math.min(text.length(), pos[0] + 20)));
  }

  private static void skipSpace(String text, int[] pos) {
    while (pos[0] < text.length() && Character.isWhitespace(text.charAt(pos[0]))) {
      pos[0]++;
    }
  }

  private static Object readValue(String text, int[] pos) throws DriverException {
    skipSpace(text, pos);
    if (pos[0] >= text.length()) {
      throw error(text, pos);
    }
    char c = text.charAt(pos[0]);
    if (c == '{') {
      Map<String, Object> map = new LinkedHashMap<String, Object>();
      pos[0]++;
      skipSpace(text, pos);
      if (text.charAt(pos[0]) == '}') {
        pos[0]++;
        return map;
      }
      while (true) {
        skipSpace(text, pos);
        if (text.charAt(pos[0]) != '"') {
          throw error(text, pos);
        }
        String key = readString(text, pos);
        skipSpace(text, pos);
        if (text.charAt(pos[0]++) != ':') {
          throw error(text, pos);
        }
        map.put(key, readValue(text, pos));
        skipSpace(text, pos);
        char next = text.charAt(pos[0]++);
        if (next == '}') {
          return map;
        }
        if (next != ',') {
          throw error(text, pos);
        }
      }
    }
    if (c == '[') {
      Vector<Object> list = new Vector<Object>();
      pos[0]++;
      skipSpace(text, pos);
      if (text.charAt(pos[0]) == ']') {
        pos[0]++;
        return list;
      }
      while (true) {
        list.add(readValue(text, pos));
        skipSpace(text, pos);
        char next = text.charAt(pos[0]++);
        if (next == ']') {
          return list;
        }
        if (next != ',') {
          throw error(text, pos);
        }
      }
    }
    if (c == '"') {
      return readString(text, pos);
    }
    for (String word : new String[] { "true", "false", "null" }) {
      if (text.startsWith(word, pos[0])) {
        pos[0] += word.length();
        return word.equals("null") ? null : Boolean.valueOf(word);
      }
    }
    int start = pos[0];
    while (pos[0] < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos[0])) >= 0) {
      pos[0]++;
    }
    try {
      return new java.math.BigDecimal(text.substring(start, pos[0]));
    } catch (NumberFormatException ex) {
      throw error(text, pos);
    }
  }

  private static String readString(String text, int[] pos) throws DriverException {
    StringBuilder sb = new StringBuilder();
    pos[0]++;
    while (pos[0] < text.length()) {
      char c = text.charAt(pos[0]++);
      if (c == '"') {
        return sb.toString();
      }
      if (c == '\\') {
        char e = text.charAt(pos[0]++);
        switch (e) {
          case 'n': sb.append('\n'); break;
          case 't': sb.append('\t'); break;
          case 'r': sb.append('\r'); break;
          case 'b': sb.append('\b'); break;
          case 'f': sb.append('\f'); break;
          case 'u': sb.append((char) Integer.parseInt(text.substring(pos[0], pos[0] + 4), 16)); pos[0] += 4; break;
          default: sb.append(e);
        }
      } else {
        sb.append(c);
      }
    }
    throw error(text, pos);
  }
}
