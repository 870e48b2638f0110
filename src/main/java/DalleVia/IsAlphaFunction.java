/*
 * Returns the first parameter (default "true") when every character of the input is a letter, else
 * the second parameter (default "false"); null or empty input gives the false value.
 */
package DalleVia;

public class IsAlphaFunction extends FunctionBase implements Function
{
	@Override
	public String evaluate (String stringData, String[] parameters) throws TdsIoException
	{
		String trueValue  = (parameters != null && parameters.length > 0) ? parameters[0] : "true";
		String falseValue = (parameters != null && parameters.length > 1) ? parameters[1] : "false";
		if (StringUtil.isNullOrEmpty(stringData))
			return falseValue;
		char c;
		for (int i = 0; i < stringData.length(); i++)
		 {
			c = stringData.charAt(i);
			if (!Character.isLetter(c))
				return falseValue;
		}
		return trueValue;
	}
}
