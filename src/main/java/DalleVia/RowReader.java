package DalleVia;

/**
 * Row readers the base cursor calls for the row tokens.
 */
final class RowReader {
	private RowReader() {
	}

	/**
	 * ROW (209): the values of the current columns, into values.
	 */
	static Token readRow(TdsInput input, ColumnInfo[] columns, Object[] values, long offset) throws Exception {
		return TokenCodec.readRowValues(input, columns, values, offset);
	}

	/**
	 * Token 210, another TDS dialect's parameter row.
	 */
	static Token readParamRow(TdsInput input, ColumnInfo[] columns, Object[] values, long version) throws TdsIoException {
		throw Messages.createException("The token type {0} is not supported.", 210);
	}
}
