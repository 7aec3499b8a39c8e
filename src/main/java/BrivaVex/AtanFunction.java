package BrivaVex;

/**
 * An inverse tangent of the supplied number. The Radian unit will be used for the resulting angle.
 */
public class AtanFunction extends ScalarFunctionBase implements SqlFunction {
	@Override
	public String evaluate(String[] parameters) throws DriverException {
		if (parameters.length != 1){
			throw FunctionErrors.create("ATAN", "You must set one parameter.", new Object[0]);
		}
		
		double[] parsed = new double[1];
        boolean isParseable = FunctionArgs.tryParseDouble(parameters[0], parsed);
        
        // If reportInvalidNumber returns instead of throwing, parsed[0] is still 0.0 and the
        // result is "0.0".
        if (!isParseable) {
        	FunctionArgs.reportInvalidNumber("ATAN", parameters[0]);
        }

		// Math.atan returns radians in the range -π/2 to π/2.
		return "" + Math.atan(parsed[0]);
	}
}
