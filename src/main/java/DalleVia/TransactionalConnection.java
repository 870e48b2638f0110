package DalleVia;

/**
 * A session that runs transactions and single statements.
 */
interface TransactionalConnection {
	void setAutoCommit(boolean autoCommit) throws Exception;

	void setIsolationLevel(int isolation) throws Exception;

	void beginTransaction() throws Exception;

	void commit() throws Exception;

	void rollback() throws Exception;

	void executeStatement(String sql) throws Exception;
}
