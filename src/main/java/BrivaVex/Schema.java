package BrivaVex;

/** A schema of a cache database. */
public class Schema {
  public final String catalog;
  public final String name;
  public final String description;

  /**
   * All three fields are final, so a Schema never changes after construction.
   */
  public Schema(String catalog, String name, String description) {
    this.catalog = catalog;
    this.name = name;
    this.description = description;
  }
}
