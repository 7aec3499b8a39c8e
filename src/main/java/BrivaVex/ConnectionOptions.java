package BrivaVex;

/**
 * The connection's default catalog and schema, as the tokenizer reports them.
 */
public class ConnectionOptions {
  private final String catalog;
  private final String schema;

  public ConnectionOptions(String catalog, String schema) {
    this.catalog = catalog;
    this.schema = schema;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }
}
