package DalleVia;

/**
 * A parameter value written as a literal.
 */
final class LiteralExpression extends SqlNode {
	private final LiteralValue value;

	LiteralExpression(LiteralValue value) {
		this.value = value;
	}

	@Override
	void write(SqlWriter writer) {
		writer.literal(value);
	}

	@Override
	SqlNode copy() {
		return this;
	}
}
