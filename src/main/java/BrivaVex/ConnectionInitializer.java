package BrivaVex;

import java.sql.Driver;
import java.util.Properties;

/**
 * What the driver calls on a new connection: opens it with the driver and the supplied properties, and keeps its URL.
 */
public interface ConnectionInitializer {
  void initialize(Driver driver, Properties properties) throws Exception;

  void setUrl(String url);
}
