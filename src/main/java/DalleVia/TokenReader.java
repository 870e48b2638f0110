package DalleVia;

/**
 * Readers of the small headers that precede some values.
 */
final class TokenReader {
	private TokenReader() {
	}

	/**
	 * The length of a text/image value's text pointer; 0 means the value is NULL.
	 */
	static int readLength(TdsInput input) throws TdsIoException {
		return input.readUByte();
	}
}
