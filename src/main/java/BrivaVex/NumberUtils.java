package BrivaVex;

import java.math.BigDecimal;

/**
 * The decimal reading and writing of DecimalConverter, under the names AverageAggregate calls.
 */
public class NumberUtils {
  public static BigDecimal parse(String text, BigDecimal defaultValue) {
    return DecimalConverter.toDecimal(text, defaultValue);
  }

  public static String format(BigDecimal value) {
    return DecimalConverter.toText(value);
  }
}
