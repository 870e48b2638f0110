package DalleVia;

/**
 * Shared token values.
 */
final class RowTokens {
	/**
	 * The token a row reader returns: a ROW (209) whose values went into the caller's array.
	 */
	static final Token EMPTY = new Token(209);

	private RowTokens() {
	}
}
