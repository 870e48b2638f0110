/*
 * Replaces every tab in the input with n spaces, where n comes from the first parameter and is 8
 * when none is given; null or empty input gives an empty string.
 */
package DalleVia;

public class TabExpander extends FunctionBase implements Function
{
	@Override
	public String evaluate(String input, String[] params) throws TdsIoException
	{
		if (StringUtil.isNullOrEmpty(input)) return "";
		int n = 8;
		if ( params != null && params.length > 0) n = StringUtil.parseInt(params[0], 8);
		String tabreplacement = "";
		// A count of 0 or less leaves the replacement empty, so tabs are removed. For example, n =
		// 2 turns "a\tb" into "a  b".
		for ( int i = 0; i < n; ++i) tabreplacement += " ";
		return input.replaceAll("\t", tabreplacement);
	}
}
