/*
 * Returns, as text, the smallest numeric value among the parameters; projectionConstants is not
 * used.
 */
package BrivaVex;

import java.math.BigDecimal;

public class MinFunction implements SqlFunction {
    @Override
    public String evaluate(String[] parameters, String[] projectionConstants) throws DriverException {
        // With no parameters the loop never runs, so the result is zero.
        BigDecimal res = BigDecimal.ZERO;
        for (int ii = 0; ii < parameters.length; ii++) {
            // Each parameter is converted with zero passed as the fallback.
            BigDecimal value = DecimalConverter.toDecimal(parameters[ii], BigDecimal.ZERO);
            if (ii == 0) {
                res = value;
            } else {
                res = res.min(value);
            }
        }

        return DecimalConverter.toText(res);
    }
}
