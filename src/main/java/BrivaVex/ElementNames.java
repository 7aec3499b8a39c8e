package BrivaVex;

/** A set of tag names (see TagSet). */
public class ElementNames extends TagSet {
  public ElementNames(String... names) {
    super(names);
  }

  public String resolveName(StatementNode element) {
    return resolve(element);
  }
}
