package BrivaVex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Builds a JSON document from values at paths such as "/json[0]/params/users[1]/email[0]": "/json" is the
 * document, "name[i]" the i-th element (from 0) of the array named name. An ARRAY value makes the array at
 * its path (empty for an empty value).
 */
public class JsonBuilder {

  private Object root = null;

  public void add(String path, String value, ValueType type) {
    String rest = path.substring(path.indexOf("/json") + 5);
    Object key = null;
    if (rest.startsWith("[")) {
      key = indexOf(rest.substring(0, rest.indexOf(']') + 1));
      rest = rest.substring(rest.indexOf(']') + 1);
    }
    if (root == null) {
      root = key != null ? new Vector<Object>() : new LinkedHashMap<String, Object>();
    }
    Object container = root;
    for (String part : rest.split("/")) {
      if (part.length() == 0) {
        continue;
      }
      if (key != null) {
        container = child(container, key, "{}");
      }
      int i = indexOf(part);
      if (i >= 0) {
        container = child(container, part.substring(0, part.indexOf('[')), "[]");
        key = i;
      } else {
        key = part;
      }
    }
    if (type == ValueType.ARRAY && (value == null || value.length() == 0)) {
      if (key instanceof Integer) {
        // the array at the path, with no element
        return;
      }
      child(container, key, "[]");
      return;
    }
    put(container, key, value);
  }

  private static int indexOf(String part) {
    int open = part.lastIndexOf('[');
    return open < 0 ? -1 : Integer.parseInt(part.substring(open + 1, part.length() - 1));
  }

  /** The container under the key, made when missing. */
  private static Object child(Object container, Object key, String kind) {
    Object existing = get(container, key);
    if (existing == null) {
      existing = kind.equals("[]") ? new Vector<Object>() : new LinkedHashMap<String, Object>();
      put(container, key, existing);
    }
    return existing;
  }

  private static Object get(Object container, Object key) {
    if (container instanceof Vector) {
      int i = (Integer) key;
      return i < ((Vector<?>) container).size() ? ((Vector<?>) container).get(i) : null;
    }
    return ((Map<?, ?>) container).get(key);
  }

  private static void put(Object container, Object key, Object value) {
    if (container instanceof Vector) {
      Vector<Object> list = (Vector<Object>) container;
      int i = (Integer) key;
      while (list.size() <= i) {
        list.add(null);
      }
      list.set(i, value);
    } else {
      ((Map<String, Object>) container).put((String) key, value);
    }
  }

  public void clear() {
    root = null;
  }

  @Override
  public String toString() {
    return root == null ? "" : JsonPager.toJson(root);
  }
}
