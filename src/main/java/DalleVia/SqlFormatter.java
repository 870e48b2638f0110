package DalleVia;

/**
 * How SqlWriter lays out what it writes: compact (one line) or one clause a line, indented or not;
 * keywords in upper or lower case; names always quoted or only where they need it; and the format
 * (String.format) that parameter values are written with.
 */
final class SqlFormatter {
	static final SqlFormatter DEFAULT = new SqlFormatter();

	boolean compact;
	boolean indent = true;
	boolean upperCase = true;
	boolean quoted;
	String parameterFormat = "%s";

	SqlFormatter copy() {
		SqlFormatter f = new SqlFormatter();
		f.compact = compact;
		f.indent = indent;
		f.upperCase = upperCase;
		f.quoted = quoted;
		f.parameterFormat = parameterFormat;
		return f;
	}

	void setCompact(boolean compact) {
		this.compact = compact;
	}

	void setIndent(boolean indent) {
		this.indent = indent;
	}

	void setUpperCase(boolean upperCase) {
		this.upperCase = upperCase;
	}

	void setQuoted(boolean quoted) {
		this.quoted = quoted;
	}

	void setParameterFormat(String parameterFormat) {
		this.parameterFormat = parameterFormat;
	}
}
