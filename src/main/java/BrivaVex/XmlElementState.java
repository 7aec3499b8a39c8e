/*
 * Per-element namespace bookkeeping for XML output. Two sets hold the element's own namespaces and
 * its declared namespaces, and a third records the URIs that have been used. reset clears all
 * three and sets the id to -1, and the constructor calls it, so a new instance starts in that
 * state. Used URIs are kept free of duplicates and compared through TextBuffer.matches.
 */
package BrivaVex;

/**
 * Tracks namespace and usage state for the current XML element.
 */
class XmlElementState {
  private int elementId;
  private NameSet elementNs = new NameSet();
  private NameSet declaredNs = new NameSet();
  private NameSet usedNs = new NameSet();

  public XmlElementState() {
    reset();
  }

  public void reset() {
    usedNs.clear();
    elementId = -1;
    elementNs.clear();
    declaredNs.clear();
  }

  public int getElementId() {
    return elementId;
  }

  public void setElementId(int elementId) {
    this.elementId = elementId;
  }

  public void copyNamespacesTo(NamespaceUtil target) {
    target.addElementNamespaces(elementNs);
    target.addDeclaredNamespaces(declaredNs);
  }

  public boolean containsNamespace(String uri, TextBuffer prefix) {
    return NamespaceUtil.findNamespace(elementNs, declaredNs, uri, prefix);
  }

  public boolean isNamespaceUsed(String uri) {
    TextBuffer prefix = new TextBuffer();
    prefix.assign(uri);
    for (int i = 0; i < usedNs.size(); i++) {
      if (prefix.matches(usedNs.get(i))) {
        return true;
      }
    }
    return false;
  }

  public int getUsedCount() {
    return usedNs.size();
  }

  /**
   * The check first means a URI is stored only once, so one removeUsedNamespace call drops it
   * entirely.
   */
  public void addUsedNamespace(String uri) {
    if (!isNamespaceUsed(uri)) {
      usedNs.add(uri);
    }
  }

  public void removeUsedNamespace(String uri) {
    TextBuffer prefix = new TextBuffer();
    prefix.assign(uri);
    // Scans from the end and removes only the first match found, i.e. the most recently added
    // matching entry.
    for (int i = usedNs.size() - 1; i >= 0; i--) {
      if (prefix.matches(usedNs.get(i))) {
        usedNs.remove(i);
        break;
      }
    }
  }

  /**
   * Replaces the target's contents rather than appending to them.
   */
  public void copyUsedTo(NameSet target) {
    target.clear();
    for (int i = 0; i < usedNs.size(); i++) {
      target.add(usedNs.get(i));
    }
  }

  @Override
  public String toString() {
    // The output lists the used and element namespaces but not the declared ones.
    TextBuffer buffer = new TextBuffer();
    buffer.assign("XmlElementId:");
    buffer.append(elementId + "");
    buffer.append(" UsedNS:");
    buffer.append(usedNs.toString());
    buffer.append(" EleNS:");
    buffer.append(elementNs.toString());
    return buffer.toString();
  }
}
