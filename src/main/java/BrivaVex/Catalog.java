package BrivaVex;

/** A catalog of a cache database. */
public class Catalog {
  public final String name;
  public final String description;

  public Catalog(String name, String description) {
    this.name = name;
    this.description = description;
  }
}
