package DalleVia;

/**
 * StatementType under the name StatementHelper reads; the constants match one to one.
 */
enum StatementKind {
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	SP,
	CALL,
	OTHER
}
