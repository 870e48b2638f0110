package DalleVia;

/**
 * The driver's connection to one server, as the JDBC layer uses it.
 */
public interface DataConnection extends BatchExecutor {
    // Transactions. Isolation levels are keyed 256, 4096, 65536 and 1048576 for levels 0 to 3.

    boolean isAutoCommit() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void begin() throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    int getIsolationLevel() throws Exception;

    void setIsolationLevel(int isolationLevel) throws Exception;

    void useDatabase(String database) throws Exception;

    // Statements

    Statement newStatement(Query query) throws Exception;

    StatementResult getResult(Statement statement) throws Exception;

    ExecutionResult executeQuery(Statement statement, ParameterList parameters, int flags) throws Exception;

    void cancelQuery(Statement statement) throws Exception;

    // Life cycle

    void ensureOpen() throws Exception;

    void connect() throws Exception;

    void disconnect() throws Exception;

    void clearWarnings() throws Exception;

    ExtendedConnection getExtension() throws Exception;

    // Catalog metadata: each is the MetaDataBase method of the same name. Name arguments are JDBC
    // search patterns where the JDBC method takes one; foreign == 1 gives the imported keys, any
    // other value the exported keys; getSchemas with no catalog lists the schemas of every catalog.

    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int foreign) throws Exception;

    CatalogInfo[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String catalog) throws Exception;

    TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    ColumnInfo2[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

    ProcedureInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception;

    ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

    ProcedureInfo[] getFunctions(String catalog, String schema, String function) throws Exception;

    ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception;
}
