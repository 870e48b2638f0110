package DalleVia;

import java.util.List;
import java.util.Locale;

/**
 * Writes a statement tree back as T-SQL text.
 */
final class SqlWriter {
	private final SqlDialect dialect;
	private SqlFormatter formatter = SqlFormatter.DEFAULT;
	private final StringBuilder out = new StringBuilder();

	private SqlWriter(SqlDialect dialect) {
		this.dialect = dialect;
	}

	static SqlWriter create(SqlDialect dialect) {
		return new SqlWriter(dialect);
	}

	/**
	 * The node written with the given dialect and the default formatter.
	 */
	static String text(SqlNode node, SqlDialect dialect) {
		SqlWriter writer = create(dialect);
		writer.write(node);
		return writer.getText();
	}

	void setFormatter(SqlFormatter formatter) {
		this.formatter = formatter;
	}

	void write(SqlNode node) {
		node.write(this);
	}

	String getText() {
		return out.toString();
	}

	SqlWriter text(String text) {
		out.append(text);
		return this;
	}

	SqlWriter keyword(String keyword) {
		out.append(formatter.upperCase ? keyword.toUpperCase(Locale.ROOT) : keyword.toLowerCase(Locale.ROOT));
		return this;
	}

	/**
	 * Starts a clause: on the same line when compact, else on a new line.
	 */
	SqlWriter clause(String keyword) {
		out.append(formatter.compact ? " " : formatter.indent ? "\n  " : "\n");
		return keyword(keyword).text(" ");
	}

	/**
	 * One part of a name, quoted when it was quoted in the text, when it is not a plain identifier,
	 * or when the formatter quotes every name.
	 */
	SqlWriter name(String part, boolean quoted) {
		boolean plain = part.length() > 0 && !Character.isDigit(part.charAt(0));
		for (int i = 0; plain && i < part.length(); i++) {
			plain = SqlTokenizer.isWordChar(part.charAt(i)) || i > 0 && part.charAt(i) == '$';
		}
		return text(quoted || !plain || formatter.quoted ? dialect.quote(part) : part);
	}

	/**
	 * Lexemes as the text gave them, spaced where it had space or a comment; a bound ? marker is
	 * written as its value.
	 */
	void tokens(List<SqlTokenizer.Lexeme> tokens, LiteralValue[] values) {
		boolean afterValue = false;
		for (int i = 0; i < tokens.size(); i++) {
			SqlTokenizer.Lexeme t = tokens.get(i);
			if (i > 0 && t.spaced) {
				out.append(' ');
			}
			if (values[i] != null) {
				ParameterInliner.append(out, String.format(formatter.parameterFormat, values[i].toSql()));
				afterValue = true;
			} else {
				if (afterValue) {
					ParameterInliner.append(out, t.text);
				} else {
					out.append(t.text);
				}
				afterValue = false;
			}
		}
	}

	void literal(LiteralValue value) {
		ParameterInliner.append(out, String.format(formatter.parameterFormat, value.toSql()));
	}
}
