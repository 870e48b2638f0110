/*
 * Enumerates SQL statement kinds, from schema and privilege commands to queries and session
 * commands.
 */
package DalleVia;

enum SqlStatementType {
	ALTER,
	COM_FIELD_LIST,
	CREATE_USER,
	CREATE_DATABASE,
	CREATE_TABLE,
	DROP,
	DELETE,
	GRANT,
	INSERT,
	REVOKE,
	SHOW_COLUMNS,
	SHOW_TABLES,
	SHOW_OTHERS,
	SELECT,
	SELECT_VARIABLE,
	SET,
	UPSERT,
	UPDATE,
	USE,
	EXEC,
	DESCRIBE,
	OTHERS;
}
