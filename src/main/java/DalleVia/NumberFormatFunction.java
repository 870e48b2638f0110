package DalleVia;

public class NumberFormatFunction extends ArgumentListFunction implements Function
{
    private static final FormatFunction helper = new FormatFunction();
    
    /**
     * Formats a number using the given format.
     * 
     * @param args The number and the format.
     * @return The result string.
     */
    @Override
    public String call(String[] args) throws FunctionException
    {
    	// Exactly two arguments are required: the number and the format.
    	if (args.length != 2)
		{
    		throw ErrorFactory.functionError(StringUtil.typeName(this), "Two parameters are required.", new Object[0]);
		}
    	
        // Delegates to FormatFunction with the format followed by the fixed extra parameters "1"
        // and "0".
        return helper.evaluate(args[0], new String[] {args[1], "1", "0"});
    }
}
