package BrivaVex;

import java.math.BigDecimal;

public class MinFunction implements SqlFunction {
    @Override
    public String evaluate(String[] parameters, String[] projectionConstants) throws DriverException {
        BigDecimal res = BigDecimal.ZERO;
        for (int ii = 0; ii < parameters.length; ii++) {
            BigDecimal bd1 = DecimalConverter.toDecimal(parameters[ii], BigDecimal.ZERO);
            if (ii == 0) {
                res = bd1;
            } else {
                res = res.min(bd1);
            }
        }

        return DecimalConverter.toText(res);
    }
}
