package DalleVia;

/**
 * Turns failures into the driver's exceptions.
 */
final class ErrorBuilder {
	private ErrorBuilder() {
	}

	/**
	 * A TdsIoException passes unchanged; anything else becomes one carrying it.
	 */
	static TdsIoException build(Exception e) {
		if (e instanceof TdsIoException) {
			return (TdsIoException) e;
		}
		return new TdsIoException(ExceptionText.messageOf(e), "08S01", 0, e);
	}

	/**
	 * The exception to throw for a message the caller built.
	 */
	static Exception create(Exception exception) {
		return exception;
	}
}
