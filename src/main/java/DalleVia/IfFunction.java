/*
 * Returns a true value when the input equals the first parameter and a false value otherwise; the
 * second and third parameters replace the defaults "true" and "false".
 */
package DalleVia;

public class IfFunction extends FunctionBase implements Function
{
	@Override
	public String evaluate (String value, String[] parameters) throws TdsIoException
	{
		String trueValue = "true";
		String falseValue = "false";

		if (parameters.length < 1)
			throw new TdsIoException(StringUtil.nameOf(this), "You must set at least one parameter.");
		else if (parameters.length > 1)
			trueValue = parameters[1];
		if (parameters.length > 2)
			falseValue = parameters[2];

		return (value.equals(parameters[0])) ? trueValue : falseValue;
	}


}
