package DalleVia;

/**
 * Writes parameter values into SQL text as T-SQL literals: each ? outside quotes and comments
 * becomes the value of the same ordinal. Strings are quoted with quotes doubled, byte[] is 0x hex,
 * dates and times are quoted text ('yyyy-MM-dd', 'HH:mm:ss.SSS', 'yyyy-MM-dd HH:mm:ss.SSS'),
 * Boolean is 1 or 0, numbers are written as they are and null is NULL. A ? with no value left stays.
 */
final class ParameterInliner {
	private ParameterInliner() {
	}

	static String inline(String sql, ParameterList params) {
		if (sql == null || params == null || params.size() == 0) {
			return sql;
		}
		StringBuilder out = new StringBuilder();
		int copied = 0;
		boolean afterValue = false;
		for (SqlTokenizer.Lexeme t : new SqlTokenizer(sql).getItems()) {
			if (t.kind != SqlTokenizer.PARAM || t.index >= params.size()) {
				continue;
			}
			appendText(out, sql.substring(copied, t.start), afterValue);
			Parameter p = params.get(t.index);
			append(out, literal(p.getValue(), null));
			copied = t.end;
			afterValue = true;
		}
		appendText(out, sql.substring(copied), afterValue);
		return out.toString();
	}

	private static void appendText(StringBuilder out, String text, boolean afterValue) {
		if (afterValue) {
			append(out, text);
		} else {
			out.append(text);
		}
	}

	/**
	 * Appends text, with a space first where the two would otherwise run together into one word or
	 * into a -- comment.
	 */
	static void append(StringBuilder out, String text) {
		if (out.length() > 0 && text.length() > 0) {
			char last = out.charAt(out.length() - 1);
			char first = text.charAt(0);
			if (SqlTokenizer.isWordChar(last) && SqlTokenizer.isWordChar(first) || last == '-' && first == '-') {
				out.append(' ');
			}
		}
		out.append(text);
	}

	/**
	 * The value as a T-SQL literal; dates use the given formats (null: the built-in ones).
	 */
	static String literal(Object value, DateFormatOptions options) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? "1" : "0";
		}
		if (value instanceof java.math.BigDecimal) {
			return ((java.math.BigDecimal) value).toPlainString();
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof byte[]) {
			StringBuilder sb = new StringBuilder("0x");
			for (byte b : (byte[]) value) {
				sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
			}
			return sb.toString();
		}
		String text;
		java.util.TimeZone zone = options == null ? null : options.timeZone;
		if (value instanceof java.sql.Date) {
			text = DateFormatOptions.format((java.util.Date) value, options == null ? null : options.dateFormat, DateFormatOptions.DATE, zone);
		} else if (value instanceof java.sql.Time) {
			text = DateFormatOptions.format((java.util.Date) value, options == null ? null : options.timeFormat, DateFormatOptions.TIME, zone);
		} else if (value instanceof java.util.Date) {
			text = DateFormatOptions.format((java.util.Date) value, options == null ? null : options.timestampFormat, DateFormatOptions.TIMESTAMP, zone);
		} else {
			text = value.toString();
		}
		return "'" + text.replace("'", "''") + "'";
	}
}
