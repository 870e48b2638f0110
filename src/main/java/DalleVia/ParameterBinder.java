package DalleVia;

/**
 * Binds parameters into a parsed statement: each ? marker of the tree takes the parameter of the
 * same ordinal in the text, to be written as a literal (see ParameterInliner).
 */
final class ParameterBinder {
	private ParameterBinder() {
	}

	static void bind(SqlStatement statement, ParameterList params, DateFormatOptions options) {
		if (statement.getTree() != null) {
			statement.getTree().bind(params, options);
		}
	}
}
