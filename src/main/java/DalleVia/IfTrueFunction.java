/*
 * Returns args[0] when the condition is non-empty and StringUtil.isTrue accepts it, otherwise
 * args[1]; a missing or null argument array falls back to "true" and "false".
 */
package DalleVia;

public class IfTrueFunction extends FunctionBase implements Function
{
    @Override
    public String evaluate( String condition, String[] args ) throws TdsIoException
    {
        String trueValue = args != null && args.length > 0 ? args[0] : "true";
        String falseValue = args != null && args.length > 1 ? args[1] : "false";

        return (!StringUtil.isEmpty( condition ) && StringUtil.isTrue( condition )) ? trueValue : falseValue;
    }
}
