/*
 * Implements a CEILING function over string arguments: the first parameter is parsed as a double,
 * rounded up by NumericUtil.ceiling and returned as a string, and any further parameters are
 * ignored.
 */
package DalleVia;

public class CeilingFunction extends FunctionBase implements
        Function
{
    @Override
    public String evaluate(String[] params) throws FunctionException
    {
        if (params.length < 1)
        {
            throw FunctionErrors.create("CEILING",
                    "At least one parameter is required.",
                    new Object[] {});
        }

        double[] parsed = new double[1];
        if (!NumericUtil.tryParseDouble(params[0], parsed))
        {
            NumericUtil.throwInvalidArgument("CEILING", params[0]);
        }

        return "" + NumericUtil.ceiling(parsed[0]);
    }

}
