package BrivaVex;

/**
 * The base of the cache-database dialects under the name AccessDatabase extends: the same class as BaseDialect.
 */
public class BaseDatabase extends BaseDialect {
  public BaseDatabase(ConnectionProperties connectionProperties) {
    super(connectionProperties);
  }
}
