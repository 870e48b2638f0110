package DalleVia;

/**
 * The columns of the current result.
 */
class ResultMetadata {
	final ColumnInfo[] columns;
	final int columnCount;

	ResultMetadata(ColumnInfo[] columns) {
		this.columns = columns;
		this.columnCount = columns.length;
	}
}
