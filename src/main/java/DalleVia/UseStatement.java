/*
 * Writes the keyword USE, a space and the database name; copy returns this same node, whose only
 * field is final.
 */
package DalleVia;

/**
 * USE database.
 */
final class UseStatement extends SqlNode {
	private final ObjectName database;

	UseStatement(ObjectName database) {
		this.database = database;
	}

	@Override
	void write(SqlWriter writer) {
		writer.keyword("USE").text(" ");
		database.write(writer);
	}

	@Override
	SqlNode copy() {
		return this;
	}
}
