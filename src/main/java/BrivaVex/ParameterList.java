package BrivaVex;

import java.util.Vector;

/**
 * The values of a statement's parameters: '?' markers by position (1-based), '@name' ones by name.
 */
public class ParameterList extends Vector<NamedParameter> {

  /** Sets the value of the index-th '?' marker. */
  public void bind(int index, Object value) {
    NamedParameter p = find("?" + index);
    if (p == null) {
      add(new NamedParameter("?" + index, value));
    } else {
      p.value = value;
    }
  }

  /** The parameter of that name ("@x", or "?n" for the n-th '?' marker), without case; null if none. */
  public NamedParameter find(String name) {
    for (NamedParameter p : this) {
      if (p.name.equalsIgnoreCase(name)) {
        return p;
      }
    }
    return null;
  }
}
