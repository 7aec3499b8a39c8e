package BrivaVex;

/** The tag names an element handler answers to (e.g. map, rsb:map, api:map, arc:map). */
public class TagSet {
  private String[] names;

  public TagSet(String... names) {
    this.names = names;
  }

  public boolean contains(String tag) {
    for (String n : names) {
      if (n.equals(tag)) {
        return true;
      }
    }
    return false;
  }

  /** The element's tag name as written when it is one of these names, else the first name. */
  public String resolve(StatementNode element) {
    return contains(element.name) ? element.name : names[0];
  }
}
