package BrivaVex;

import java.math.BigDecimal;

/**
 * The decimal reading and writing of DecimalConverter, under the names MinFunction calls.
 */
public class DecimalUtils {
  public static BigDecimal parseDecimal(String text, BigDecimal defaultValue) {
    return DecimalConverter.toDecimal(text, defaultValue);
  }

  public static String formatDecimal(BigDecimal value) {
    return DecimalConverter.toText(value);
  }
}
