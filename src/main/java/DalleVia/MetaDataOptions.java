package DalleVia;

/**
 * The statement options of a session: the decoding information of SessionInfo and the settings
 * statements and metadata calls read. getSettings() and getConfig() are the names those callers use.
 */
class MetaDataOptions extends SessionInfo {
	/** QueryPassthrough: statements go to the server as written. */
	boolean noSqlParsing;
	/** IgnoreGroupNumber: procedure names lose their ";n" group number. */
	boolean trimProcedureNumber;
	boolean stripProcedureSuffix;

	MetaDataOptions(ConnectionInfo connectionInfo) {
		super(connectionInfo);
		noSqlParsing = connectionInfo.queryPassthrough;
		trimProcedureNumber = connectionInfo.ignoreGroupNumber;
		stripProcedureSuffix = connectionInfo.ignoreGroupNumber;
	}

	MetaDataOptions getSettings() {
		return this;
	}

	MetaDataOptions getConfig() {
		return this;
	}
}
