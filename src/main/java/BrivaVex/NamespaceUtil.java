package BrivaVex;

/**
 * Collects the namespaces of XML elements and their declarations.
 */
public class NamespaceUtil {
  NameSet elementNs = new NameSet();
  NameSet declaredNs = new NameSet();

  public void addElementNamespaces(NameSet names) {
    elementNs.addAll(names);
  }

  public void addDeclaredNamespaces(NameSet names) {
    declaredNs.addAll(names);
  }

  /**
   * Whether uri is among the element or the declared namespaces; buffer is the
   * caller's scratch buffer, left holding uri.
   */
  public static boolean findNamespace(NameSet elementNs, NameSet declaredNs, String uri, TextBuffer buffer) {
    buffer.assign(uri);
    for (int i = 0; i < elementNs.size(); i++) {
      if (buffer.matches(elementNs.get(i))) {
        return true;
      }
    }
    for (int i = 0; i < declaredNs.size(); i++) {
      if (buffer.matches(declaredNs.get(i))) {
        return true;
      }
    }
    return false;
  }
}
