package DalleVia;

/**
 * A parameter value with its java.sql.Types code and the date formats to write it with (null: the
 * built-in ones).
 */
final class LiteralValue {
	final Object value;
	final int type;
	final DateFormatOptions options;

	LiteralValue(Object value, int type, DateFormatOptions options) {
		this.value = value;
		this.type = type;
		this.options = options;
	}

	/**
	 * The value as a T-SQL literal.
	 */
	String toSql() {
		return ParameterInliner.literal(value, options);
	}
}
