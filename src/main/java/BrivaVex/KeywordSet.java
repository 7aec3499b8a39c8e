package BrivaVex;

/** A set of tag names (see TagSet). */
public class KeywordSet extends TagSet {
  public KeywordSet(String... names) {
    super(names);
  }

  public String nameOf(StatementNode element) {
    return resolve(element);
  }
}
