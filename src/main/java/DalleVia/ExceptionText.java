package DalleVia;

/**
 * The text to show for an exception.
 */
final class ExceptionText {
	private ExceptionText() {
	}

	static String messageOf(Throwable t) {
		return StringUtil.describe(t);
	}
}
