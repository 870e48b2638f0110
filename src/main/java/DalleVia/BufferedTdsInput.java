package DalleVia;

/**
 * A whole reply, read from the server into memory before its tokens are read.
 */
class BufferedTdsInput extends TdsInput {
	BufferedTdsInput(byte[] data) {
		super(data);
	}

	boolean isExhausted() {
		return !hasMore();
	}

	/**
	 * Drops what is left of the reply.
	 */
	void release() {
		skipRemaining();
	}
}
