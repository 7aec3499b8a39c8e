package BrivaVex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An item: named attributes, names without case, each with one or more values.
 * set("x", v) replaces, set("x#", v) appends another value, set("x#2", v) sets the second one.
 */
public class ResultRow {

  private String name;
  // attribute names in the order they were first set, as first written
  private Vector<String> names = new Vector<String>();
  // values of each attribute, in the order of names
  private Vector<Vector<String>> values = new Vector<Vector<String>>();

  public ResultRow() {
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  private int indexOf(String attr) {
    for (int i = 0; i < names.size(); i++) {
      if (names.get(i).equalsIgnoreCase(attr)) {
        return i;
      }
    }
    return -1;
  }

  private Vector<String> valuesOf(String attr, boolean create) {
    int i = indexOf(attr);
    if (i < 0) {
      if (!create) {
        return null;
      }
      names.add(attr);
      values.add(new Vector<String>());
      i = names.size() - 1;
    }
    return values.get(i);
  }

  public void set(String attr, String value) {
    int hash = attr.indexOf('#');
    if (hash < 0) {
      Vector<String> v = valuesOf(attr, true);
      v.clear();
      v.add(value);
      return;
    }
    Vector<String> v = valuesOf(attr.substring(0, hash), true);
    String position = attr.substring(hash + 1);
    if (position.length() == 0) {
      v.add(value);
      return;
    }
    int index = Integer.parseInt(position) - 1;
    while (v.size() <= index) {
      v.add("");
    }
    v.set(index, value);
  }

  public void setValue(String attr, String value) {
    set(attr, value);
  }

  public void put(String attr, String value) {
    set(attr, value);
  }

  /** Appends a value; a name with a position ("x#2", as rsb:map gives) sets that value, as set does. */
  public void addValue(String attr, String value) {
    if (attr.indexOf('#') < 0) {
      valuesOf(attr, true).add(value);
    } else {
      set(attr, value);
    }
  }

  /** The first value of the attribute, or null. */
  public String get(String attr) {
    return getValue(attr, 0);
  }

  public String getValue(String attr) {
    return get(attr);
  }

  public String getValue(String attr, int index) {
    Vector<String> v = valuesOf(attr, false);
    return v == null || index < 0 || index >= v.size() ? null : v.get(index);
  }

  public String getAt(String attr, int index) {
    return getValue(attr, index);
  }

  /** The first value; with emptyIfMissing an absent attribute gives "". */
  public String getValue(String attr, boolean emptyIfMissing) {
    String value = get(attr);
    return value == null && emptyIfMissing ? "" : value;
  }

  public int getCount(String attr) {
    Vector<String> v = valuesOf(attr, false);
    return v == null ? 0 : v.size();
  }

  public Vector getValues(String attr, boolean copy) {
    Vector<String> v = valuesOf(attr, false);
    return v == null || !copy ? v : new Vector<String>(v);
  }

  public String[] getNames() {
    return names.toArray(new String[0]);
  }

  /** The names that match the pattern (a trailing or inner '*' matches any text; null matches all). */
  public Vector getNames(String pattern) {
    Vector<String> result = new Vector<String>();
    for (String n : names) {
      if (pattern == null || SettingsUtil.matchesPattern(n, pattern)) {
        result.add(n);
      }
    }
    return result;
  }

  public Vector getKeys(String pattern, boolean withValuesOnly) {
    Vector result = getNames(pattern);
    for (int i = result.size() - 1; i >= 0 && withValuesOnly; i--) {
      if (SettingsUtil.isEmpty(get((String) result.get(i)))) {
        result.remove(i);
      }
    }
    return result;
  }

  /** Removes the attribute; "*" removes all. */
  public void remove(String attr) {
    if ("*".equals(attr)) {
      clear();
      return;
    }
    int i = indexOf(attr);
    if (i >= 0) {
      names.remove(i);
      values.remove(i);
    }
  }

  public void clear() {
    names.clear();
    values.clear();
  }

  public int size() {
    return names.size();
  }

  /** Copies all values of the other item; existing attributes are kept unless overwrite is set. */
  public void copyFrom(ResultRow other, boolean overwrite) {
    if (other == null) {
      return;
    }
    for (int i = 0; i < other.names.size(); i++) {
      String attr = other.names.get(i);
      Vector<String> mine = valuesOf(attr, false);
      if (mine == null || overwrite) {
        mine = valuesOf(attr, true);
        mine.clear();
        mine.addAll(other.values.get(i));
      }
    }
  }

  /** Adds the other item's attributes that this one does not have. */
  public void append(ResultRow other) {
    copyFrom(other, false);
  }

  public static LogEntry copyOf(ResultRow row, boolean overwrite) {
    LogEntry copy = new LogEntry();
    copy.copyFrom(row, overwrite);
    copy.setName(row.getName());
    return copy;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Enumeration<String> e = names.elements(); e.hasMoreElements();) {
      String n = e.nextElement();
      sb.append(sb.length() == 0 ? "" : ", ").append(n).append('=').append(valuesOf(n, false));
    }
    return sb.toString();
  }
}
