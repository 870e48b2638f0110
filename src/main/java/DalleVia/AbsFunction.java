package DalleVia;

/**
 * ABS scalar function: returns the absolute value of its single argument.
 */
public class AbsFunction extends ScalarFunction
		implements FunctionEvaluator
{
	@Override
	public String evaluate(String[] args) throws TdsIoException
	{
        if (args.length != 1)
        {
            throw FunctionErrors.create("ABS", "You must set one parameter.", new Object[0]);
        }
		
		double[] parsed = new double[1];
        // A failed parse goes to reportInvalid; any value left in parsed is then used.
        if (!NumberParser.tryParse(args[0], parsed))
        {
        	NumberParser.reportInvalid("ABS", args[0]);
        }
		
		return ""+Math.abs(parsed[0]);
	}
}
