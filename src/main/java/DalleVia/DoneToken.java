package DalleVia;

/**
 * DONE (253) and its procedure forms: status bits (0x01 more, 0x02 error, 0x10 count valid), the
 * transaction state and the row count.
 */
class DoneToken extends Token {
	int status;
	int state;
	long count;

	DoneToken(int type, int status, int state, long count) {
		super(type);
		this.status = status;
		this.state = state;
		this.count = count;
	}

	boolean isError() {
		return (status & 0x02) != 0;
	}

	boolean hasMore() {
		return (status & 0x01) != 0;
	}

	/**
	 * A count stands unless the statement or its transaction was aborted (states 3 and 4).
	 */
	static boolean isCountableState(int state) {
		return state != 3 && state != 4;
	}
}
