/*
 * Returns an empty string for null or empty input; otherwise returns the input run through
 * TextCleaner.clean and then StringUtil.trim, ignoring params.
 */
package DalleVia;

public class TabCollapser extends FunctionBase implements Function
{
	@Override
	public String evaluate(String input, String[] params) throws TdsIoException
	{
		if (StringUtil.isNullOrEmpty(input)) return "";
		return StringUtil.trim(TextCleaner.clean(input));
	}
}
