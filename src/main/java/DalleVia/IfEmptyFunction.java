/*
 * Returns extraArgs[0] for an empty value, otherwise extraArgs[1] when given, else the value
 * itself: ("", [a, b]) gives a, ("x", [a, b]) gives b, ("x", [a]) gives x.
 */
package DalleVia;

public class IfEmptyFunction extends FunctionBase
        implements Function
{

    @Override
    public String evaluate(String value, String[] extraArgs)
            throws TdsIoException
    {
        if (extraArgs.length < 1)
        {
            throw new TdsIoException(StringUtil.getClassName(this), "You must set one parameter.");
        }
        if (value.length() <= 0) {
            return extraArgs[0];
        }
        if (extraArgs.length < 2) {
            return value;
        }
        return extraArgs[1];
    }
}
