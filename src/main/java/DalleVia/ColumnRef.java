package DalleVia;

/**
 * A column named by the driver, written quoted where the name needs it.
 */
final class ColumnRef extends SqlNode {
	private final String name;

	ColumnRef(String name) {
		this.name = name;
	}

	@Override
	void write(SqlWriter writer) {
		writer.name(name, false);
	}

	@Override
	SqlNode copy() {
		return this;
	}
}
