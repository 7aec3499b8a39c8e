package BrivaVex;

/**
 * A function computed for each row from its arguments.
 */
public abstract class ScalarFunctionBase implements SqlFunction {

  /**
   * Only the values reach the one-argument form; the parameters are dropped.
   */
  public String evaluate(String[] values, String[] parameters) throws DriverException {
    return evaluate(values);
  }

  public abstract String evaluate(String[] parameters) throws DriverException;
}
