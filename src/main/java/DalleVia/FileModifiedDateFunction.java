package DalleVia;

import java.io.File;
import java.util.Date;

public class FileModifiedDateFunction extends FunctionBase implements Function {
	/**
	 * Evaluates the function.
	 *
	 * @param path
	 *            The file path.
	 * @param args
	 *            The arguments of the function.
	 * @return The formatted last modified date of the file; empty when no path is given.
	 */
	@Override
	public String evaluate(final String path, final String[] args) throws TdsIoException {
		// A null or empty path yields an empty string instead of a date.
		if (StringUtil.isNullOrEmpty(path)) {
			return "";
		}

		File file = new File(path);

		// A missing file gives lastModified 0, so the epoch is formatted rather than an error
		// raised.
		DateFormatter dateFormatter = new DateFormatter(new Date(file.lastModified()));

		return dateFormatter.format("s");
	}
}
