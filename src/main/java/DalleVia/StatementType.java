package DalleVia;

/**
 * The kind of a statement, taken from its first words: SELECT (and WITH), INSERT, UPDATE, DELETE,
 * SP for EXEC/EXECUTE, CALL for CALL and the {call ...} escape, OTHER for anything else.
 */
enum StatementType {
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	SP,
	CALL,
	OTHER
}
