package BrivaVex;

/**
 * Reads the arguments of the client-side SQL functions.
 */
public class FunctionArgs {

  /** Parses the text as a number into result[0]; false when it is not one. */
  public static boolean tryParseDouble(String text, double[] result) {
    try {
      result[0] = Double.parseDouble(text.trim());
      return true;
    } catch (RuntimeException ex) {
      return false;
    }
  }

  public static void reportInvalidNumber(String function, String value) throws DriverException {
    throw FunctionErrors.create(function, "The argument of " + function + " is not a number: " + value, null);
  }
}
