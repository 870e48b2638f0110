/*
 * Returns the last path component of the input file name using File.getName, or an empty string
 * for null or blank input; if that throws, it cuts after the last slash or backslash and maps "."
 * or ".." to empty.
 */
package DalleVia;

import java.io.File;

public class BaseNameFunction extends FunctionBase implements Function
{
	@Override
	public String evaluate (String dataFileName, String[] parameters) throws TdsIoException
	{
		String result = "";
		try
		{
			if (!StringUtil.isNullOrEmpty(dataFileName) && !StringUtil.isBlank(dataFileName))
			{
				File dataFile = new File(dataFileName);
				result = dataFile.getName();
			}
		}
		catch(Exception e)
		{
			// last path separator of either kind
			int separator = Math.max(dataFileName.lastIndexOf("\\"), dataFileName.lastIndexOf("/"));

			result = dataFileName;
			if (separator >= 0)
				result = result.substring(separator +1);

			if (result.equals("..") || result.equals("."))
				result = "";
		}
		return result;
	}
}
