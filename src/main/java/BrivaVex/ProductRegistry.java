package BrivaVex;

import java.util.Properties;

/**
 * The products whose URL prefixes this driver accepts ("jdbc" is its own) and their property definitions.
 */
public class ProductRegistry {

  public static final String[] productNames = new String[] { "jdbc" };

  /** The property definitions of a product: for "jdbc", the driver's own property table (getPropertyInfo). */
  public static PropertyDefinitions getPropertyDefinitions(String product) throws java.sql.SQLException {
    if (!"jdbc".equalsIgnoreCase(product)) {
      return null;
    }
    return new PropertyDefinitions(new TwitterAdsDriver().getPropertyInfo("jdbc:twitterads:", new Properties()));
  }
}
