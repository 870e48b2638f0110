package DalleVia;

/**
 * A literal given as SQL text.
 */
final class Literal {
	final LiteralType type;
	private final String text;

	Literal(LiteralType type, String text) {
		this.type = type;
		this.text = text;
	}

	void write(SqlWriter writer) {
		writer.text(text);
	}
}
