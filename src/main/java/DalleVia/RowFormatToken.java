package DalleVia;

/**
 * A row format (ROWFMT 238 or ROWFMT2 97). Its type reads 129, the code the cursors test for any
 * row format.
 */
class RowFormatToken extends Token {
	ColumnInfo[] columns;

	RowFormatToken(ColumnInfo[] columns) {
		super(129);
		this.columns = columns;
	}
}
