/*
 * Computes the arithmetic mean of text values as a SQL aggregate, summing them as BigDecimal and
 * returning the quotient as text.
 */
package BrivaVex;

import java.math.BigDecimal;
import java.math.MathContext;

public class AverageAggregate
	implements SqlFunction
{
	@Override
	public String evaluate (String[] values,
		String[] parameters) throws
			DriverException
	{

		// With no values the result is null, so there is never a division by zero.
		if (values.length == 0)
			return null;

		BigDecimal sum = BigDecimal.ZERO;

		// Each value is converted with BigDecimal.ZERO passed as the fallback before being added.
		for (int i = 0; i < values.length; i++)
			sum = sum.add (DecimalConverter.toDecimal (values[i],
				BigDecimal.ZERO));

		// a bounded precision keeps non-terminating quotients such as 1/3 from failing
		BigDecimal result =
			sum.divide (
				BigDecimal.valueOf (
					values.length), MathContext.DECIMAL128);

		return DecimalConverter.toText (result);
	}
}
