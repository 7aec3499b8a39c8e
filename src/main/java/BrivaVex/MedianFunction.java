/*
 * Computes the median of text values as decimals: it converts each value, sorts them, and returns
 * the middle value, or the mean of the two middle values, as text; it returns null when there are
 * no values.
 */
package BrivaVex;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * Calculates the median of the given values.
 */
public class MedianFunction implements SqlFunction {

	@Override
	public String evaluate(String[] values, String[] functionParameterValues)
			throws DriverException {
		BigDecimal result = BigDecimal.ZERO;		
		BigDecimal[] decimals = new BigDecimal[values.length];

        for (int index = 0; values != null && index < values.length; index++) {
        	// values that cannot be converted count as zero
        	decimals[index] = DecimalConverter.toDecimal(values[index], BigDecimal.ZERO);
        }
        
        Arrays.sort(decimals);

        if (decimals.length == 0) {
        	return null;
        } else if (decimals.length % 2 == 1) {
        	result = decimals[(decimals.length-1) / 2];
        } else {
        	// Worked example: the sorted values 1, 2, 4, 9 give topIndex 2, so the result is (2 +
        	// 4) / 2 = 3. Dividing by two always terminates, so the exact divide cannot throw.
        	int topIndex = decimals.length / 2;
        	result = decimals[topIndex-1].add(decimals[topIndex]).divide(BigDecimal.valueOf(2));
		} 

        return DecimalConverter.toText(result);		
	}
}
