package BrivaVex;

/**
 * A function of the client-side SQL, found by its name: an aggregate gets the values of all rows,
 * a scalar function (ScalarFunctionBase) the arguments of one row.
 */
public interface SqlFunction {
  /**
   * For an aggregate, values holds one entry per row.
   */
  String evaluate(String[] values, String[] parameters) throws DriverException;
}
