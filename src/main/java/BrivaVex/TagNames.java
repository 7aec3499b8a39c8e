package BrivaVex;

/** A set of tag names (see TagSet). */
public class TagNames extends TagSet {
  public TagNames(String... names) {
    super(names);
  }
}
