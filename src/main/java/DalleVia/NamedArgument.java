/*
 * Writes a procedure argument as its name, " = ", then its value's literal text.
 */
package DalleVia;

/**
 * A procedure argument "@name = value".
 */
final class NamedArgument extends SqlNode {
	private final String name;
	private final LiteralExpression value;

	NamedArgument(String name, LiteralExpression value) {
		this.name = name;
		this.value = value;
	}

	@Override
	void write(SqlWriter writer) {
		writer.text(name + " = ");
		value.write(writer);
	}

	/**
	 * Copy returns this same node, as both fields are final.
	 */
	@Override
	SqlNode copy() {
		return this;
	}
}
