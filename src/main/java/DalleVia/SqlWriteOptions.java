package DalleVia;

/**
 * How StatementHelper.toSql writes a parsed statement: mode 1 with the alternate dialect (names in
 * double quotes), mode 3 formatted (upper-case keywords, every name quoted, no indent), any other
 * mode as no options at all, with the default dialect.
 */
final class SqlWriteOptions {
	final int mode;

	SqlWriteOptions(int mode) {
		this.mode = mode;
	}

	static boolean isFormatted(SqlWriteOptions options) {
		return options != null && options.mode == 3;
	}
}
