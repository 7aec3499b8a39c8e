package BrivaVex;

import java.math.BigDecimal;

/**
 * Reads and writes the decimal numbers of the client-side SQL functions.
 */
public class DecimalConverter {

  /** The text as a decimal, or the default when it is not a number. */
  public static BigDecimal toDecimal(String text, BigDecimal defaultValue) {
    try {
      return new BigDecimal(text.trim());
    } catch (RuntimeException ex) {
      return defaultValue;
    }
  }

  public static String toText(BigDecimal value) {
    return value.toPlainString();
  }
}
