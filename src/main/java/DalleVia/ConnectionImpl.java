/*
 * Adapts one lazily opened SybaseConnection2 to the driver's connection, metadata and batch
 * interfaces. getConnection creates and opens the low level connection on first use, and
 * transaction calls pass straight to it. connect must run before batches and parsed queries: it
 * builds the TdsBatchExecutor delegate, sends session SET commands, checks the server with select
 * @@version and keeps the parsed ServerVersion used when building SQL. executeQuery turns a
 * statement into SQL text by one of three routes, then runs procedures through executeServerQuery
 * and everything else through QueryExecutor. Metadata goes through a MetaDataBase chosen once by
 * server major version.
 */
package DalleVia;

import java.sql.DatabaseMetaData;

/**
 * This class implements the connection for TDS protocol.
 */

public class ConnectionImpl implements DataConnection, BatchExecutor, ExtendedConnection {
    /**
     * Connection information.
     */
    private ConnectionContext context;

    /**
     * The low level connection.
     */
    private SybaseConnection2 connection;

    /**
     * Query batch delegate.
     */
    private BatchExecutor delegate;

    /**
     * Data access interface.
     */
    private MetaDataBase dataAccess;

    private ServerVersion versionInfo;

    /**
     * Creates a new connection instance.
     * 
     * @param context The connection information.
     */
    public ConnectionImpl(ConnectionContext context) {
        this.context = context;
    }

    /**
     * Each transaction method goes through getConnection, so the first such call opens the low
     * level connection if nothing has opened it yet.
     */
    @Override
    public boolean isAutoCommit() throws Exception {
        return getConnection().isAutoCommit();
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        getConnection().setAutoCommit(autoCommit);
    }

    @Override
    public void begin() throws Exception {
        getConnection().begin();
    }

    @Override
    public void commit() throws Exception {
        getConnection().commit();
    }

    @Override
    public void rollback() throws Exception {
        getConnection().rollback();
    }

    @Override
    public int getIsolationLevel() throws Exception {
        return getConnection().getIsolationLevel();
    }

    @Override
    public void setIsolationLevel(int isolationLevel) throws Exception {
        getConnection().setIsolationLevel(isolationLevel);
    }

    @Override
    public void useDatabase(String database) throws Exception {
        // A null or empty name is rejected before any connection is opened or statement sent.
        if (StringUtil.isEmpty(database)) {
            throw Messages.error("No database selected");
        }

        SybaseConnection2 connection = getConnection();

        ResultCursor command = null;
        try {
            String sql = ValueReader.buildUseStatement(database);
            command = new QueryExecutor(connection.getChannel(), connection.getProtocol(), sql).execute();
            // Server messages are checked while the cursor is still open; the finally block closes
            // it whether the check passes or throws.
            ValueReader.checkError(229, command.getMessages());
        } finally {
            if (command != null) {
                command.close();
            }
        }
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table)
            throws Exception {
        return getDataAccess().getPrimaryKeys(catalog, schema, table);
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int scope)
            throws Exception {
        return getDataAccess().getForeignKeys(catalog, schema, table, scope);
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        return getDataAccess().getCatalogs();
    }

    @Override
    public SchemaInfo[] getSchemas(String database) throws Exception {
        // A named database takes one lookup; otherwise the schemas of every catalog are gathered
        // and flattened in catalog order.
        MetaDataBase dal = getDataAccess();
        if (!StringUtil.isEmpty(database)) {
            return dal.getSchemas(database);
        }

        CatalogInfo[] catalogs = getCatalogs();
        SchemaInfo[][] schemasByCatalog = new SchemaInfo[catalogs.length][];

        // The first pass sizes the result: catalogs with 2 and 3 schemas give count 5, and the
        // second pass copies them into slots 0-1 and 2-4.
        int count = 0;
        for (int i = 0; i < schemasByCatalog.length; i++) {
            schemasByCatalog[i] = dal.getSchemas(catalogs[i].getName());
            count += schemasByCatalog[i].length;
        }

        SchemaInfo[] schemas = new SchemaInfo[count];

        int start = 0;
        for (int i = 0; i < schemasByCatalog.length; i++) {
            System.arraycopy(schemasByCatalog[i], 0, schemas, start, schemasByCatalog[i].length);
            start += schemasByCatalog[i].length;
        }
        return schemas;
    }

    @Override
    public TableInfo[] getTables(String catalog, String schemaPattern,
            String tableNamePattern, String[] types) throws Exception {
        return getDataAccess().getTables(catalog, schemaPattern, tableNamePattern, types);
    }

    @Override
    public ColumnInfo2[] getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String column) throws Exception {
        // Columns are fetched by table pattern only, then narrowed by MetaDataBase.filter, which
        // compares each column's name with the column argument.
        return MetaDataBase.filter(getDataAccess().getColumns(catalog, schemaPattern, tableNamePattern), column, ColumnInfo2::getName);
    }

    @Override
    public IndexInfo[] getIndexInfo(String catalog, String schema, String table)
            throws Exception {
        return getDataAccess().getIndexInfo(catalog, schema, table);
    }

    @Override
    public ProcedureInfo[] getProcedures(String catalog, String schema, String procedure)
            throws Exception {
        // Procedures are fetched for the whole catalog and schema; the procedure argument is
        // applied afterwards, by name, through MetaDataBase.filter.
        return MetaDataBase.filter(getDataAccess().getProcedures(catalog, schema), procedure, ProcedureInfo::getName);
    }

    @Override
    public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure)
            throws Exception {
        return getDataAccess().getProcedureColumns(catalog, schema, procedure);
    }

    @Override
    public ProcedureInfo[] getFunctions(String catalog, String schema, String function)
            throws Exception {
        // The function name goes both to the lookup and to the name filter applied to its result.
        return MetaDataBase.filter(getDataAccess().getFunctions(catalog, schema, function), function, ProcedureInfo::getName);
    }

    @Override
    public ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String function)
            throws Exception {
        return getDataAccess().getFunctionColumns(catalog, schema, function);
    }

    @Override
    public Statement newStatement(Query query) throws Exception {
        return new TdsStatement(context, query);
    }

    @Override
    public StatementResult getResult(Statement stm) throws Exception {
        return null;
    }

    private String buildLastIdentityQuery(SqlStatement qs) throws Exception {

        SelectQuery select = (SelectQuery) ((SqlStatement) qs.clone()).getRoot();

        ColumnInfo2[] cols = getColumns(select.getTarget().getCatalog(), select.getTarget().getSchema(),
                select.getTableName(), null);

        if (cols == null || cols.length == 0) {
            throw Messages.error("Query last result failed: unable to retrieve columns metadata.");
        }

        ColumnInfo2 column = null;

        // The loop does not stop at the first match, so when there are several auto-increment
        // columns the last one is used.
        for (int i = 0; i < cols.length; i++) {
            if (cols[i].isAutoIncrement()) {
                column = cols[i];
            }
        }

        if (column == null) {
            throw Messages
                    .error("Query last result failed: unable to find out auto increment column.");
        }

        ColumnRef idColumn = new ColumnRef(column.getName());
        ValueExpression identity = new ValueExpression(new Literal(
                LiteralType.UNKNOWN, "@@identity"));
        select.setWhere(new Comparison(idColumn, Operator.EQUAL, null, identity));
        select.setLimited(false);

        return select.toString();
    }

    /**
     * SQL text comes from one of three routes. A last-result SELECT is rewritten by
     * buildLastIdentityQuery. Under noSqlParsing, parameters are bound straight into the raw text.
     * Otherwise the parsed statement is rendered by buildSql after any NativeQuery unwrap. SP and
     * CALL statements then go to executeServerQuery. INSERT, DELETE and UPDATE close their cursor
     * and return the affected-row count. Anything else returns a CursorResult that keeps the
     * cursor.
     */
    @Override
    public ExecutionResult executeQuery(Statement stm, ParameterList pl, int flags) throws Exception {
        Query command = stm.getQuery();
        SybaseConnection2 connection = getConnection();

        String sql;

        SqlStatement qs = command.getStatement();

        if (qs.getRoot() instanceof SelectQuery
                && ((SelectQuery) qs.getRoot()).isLastResultQuery()) {
            sql = buildLastIdentityQuery(qs);
        } else if (connection.getSettings().noSqlParsing) {
            sql = new InlineParameterBinder().bind(qs.getSql(), pl);

            // CALL and the {call ...} escape are written as EXEC name args, as Sybase runs them.
            if (command.getStatement().getType() == StatementType.SP || command.getStatement().getType() == StatementType.CALL) {
                // A null parameter list is replaced by an empty one, so buildProcedureCall always
                // receives a list.
                if (pl != null) {
                    sql = ValueReader.buildProcedureCall(qs, pl);
                } else {
                    sql = ValueReader.buildProcedureCall(qs, new ParameterList());
                }
            }
        } else {
            // This may replace the Query's statement with a plain SELECT, which is why the type
            // below is read from command again.
            qs = unwrapNativeQuery(command, qs);

            if (pl != null) {
                sql = ValueReader.buildSql(qs, pl, versionInfo);
            } else {
                sql = ValueReader.buildSql(qs, new ParameterList(), versionInfo);
            }
        }

        // After a NativeQuery unwrap this reads the new SELECT type, so unwrapped queries take the
        // cursor path.
        StatementType statementType = command.getStatement().getType();

        if (statementType == StatementType.SP
                || statementType == StatementType.CALL) {
            return executeServerQuery(connection, sql, qs, pl);
        } else {
            ResultCursor cursor = new QueryExecutor(connection.getChannel(), connection.getProtocol(), sql).execute();
            // Messages are logged before checkError, so they reach the log even when checkError
            // throws.
            ValueReader.logMessages(connection.getChannel().logger, connection.getChannel().logContext, 229, cursor.getMessages(), 3);

            ValueReader.checkError(229, cursor.getMessages());

            if (statementType == StatementType.INSERT) {
                int row = (int) cursor.getAffectedRows();
                // The cursor is closed before queryLastValue sends its own query on the same
                // channel and protocol.
                cursor.close();
                // The inserted value is fetched only when the flags ask for it, and it is stored
                // in the context's last result.
                if (QueryFlags.returnsLastResult(flags)) {
                    context.getLastResult().setValue(ValueReader.queryLastValue(connection.getChannel(),
                            connection.getProtocol(), context.getSession(), context.getResultOptions()));
                }

                return new UpdateResult(row);
            } else if (statementType == StatementType.DELETE) {
                int row = (int) cursor.getAffectedRows();
                cursor.close();
                return new UpdateResult(row);
            } else if (statementType == StatementType.UPDATE) {
                int row = (int) cursor.getAffectedRows();
                cursor.close();
                return new UpdateResult(row);
            } else {
                // The BooleanAsBit property, with true passed as the fallback, is set on the
                // object returned by copy() rather than on the context's options directly.
                ResultOptions options = context.getResultOptions().copy();
                options.setBooleanAsBit(Boolean.valueOf(StringUtil.toBoolean(
                        context.getProperty("BooleanAsBit"), true)));

                return new CursorResult(context.getSession(), cursor, options);
            }
        }
    }

    /**
     * Runs a stored procedure. The name comes from the CALL target when one is present and is
     * otherwise parsed from the SQL text. With no InOut or Out parameters, or with no bound
     * values, the SQL text runs as written. Otherwise ProcedureExecutor calls the qualified name,
     * with the values mapped onto the parameter metadata. Both paths cast the result to
     * StreamingResultSet and check its messages the same way.
     */
    private ExecutionResult executeServerQuery(SybaseConnection2 connection, String sql,
            SqlStatement qs, ParameterList pl) throws Exception {
        ObjectName name;
        if (qs.getType() == StatementType.CALL
                && qs.getCallTarget() != null) {
            name = qs.getCallTarget().getTarget();
        } else {
            name = NameParser.parse(new SqlTokenizer(
                    qs.getSql()), new ParseOptions());
        }

        ProcedureColumnInfo[] columns = context.getProcedureParameters(name.getCatalog(),
                name.getSchema(), name.getName());
        OutputParameterList outputParameters = new OutputParameterList();
        // Only InOut and Out columns are kept; having any of them sends a call with bound values
        // down the ProcedureExecutor path.
        for (ProcedureColumnInfo column : columns) {
            if (column.getMode() == DatabaseMetaData.procedureColumnInOut || column.getMode() == DatabaseMetaData.procedureColumnOut) {
                outputParameters.add(column);
            }
        }

        StreamingResultSet rs = null;
        // A call without parameters (EXEC text with its arguments written in) runs as written.
        if (outputParameters.isEmpty() || pl == null || pl.size() == 0) {
            QueryExecutor query = new QueryExecutor(connection.getChannel(),
                    connection.getProtocol(), sql);
            rs = (StreamingResultSet) query.execute();
        } else {
            ProcedureExecutor cmd = new ProcedureExecutor(connection.getChannel(),
                    name.getQualifiedName(), ParameterMapper.map(pl, columns, connection.getSettings()),
                    connection.getProtocol());

            rs = (StreamingResultSet) cmd.execute();
        }

        ValueReader.logMessages(connection.getChannel().logger, connection.getChannel().logContext, 229, rs.getMessages(), 3);
        ValueReader.checkError(229, rs.getMessages());
        ResultOptions options = context.getResultOptions().copy();
        options.setBooleanAsBit(Boolean.valueOf(StringUtil.toBoolean(
                context.getProperty("BooleanAsBit"), true)));
        return new ProcedureResult(context.getSession(), rs, options,
                columns);
    }

    /**
     * Only a SELECT whose FROM target is a function named NativeQuery, compared ignoring case, is
     * changed; any other statement is returned untouched. That query must be exactly SELECT * FROM
     * NativeQuery(arg), with no joins, WHERE, grouping, ordering, HAVING, limit, INTO or DISTINCT,
     * or an error is thrown. The single argument's string value becomes the new SQL, typed SELECT
     * and stored back into the Query.
     */
    private SqlStatement unwrapNativeQuery(Query stm,
            SqlStatement command) throws Exception {
        if (stm.getStatement() == null
                || stm.getStatement().getSelect() == null
                || stm.getStatement().getSelect().getTarget() == null
                || !stm.getStatement().getSelect().getTarget().isFunction()) {
            return command;
        }

        if (!StringUtil.equalsIgnoreCase(stm.getStatement().getSelect().getTarget().getName(), "NativeQuery")) {
            return command;
        }

        QueryExpression select = stm.getStatement().getSelect();

        // In this condition && binds tighter than ||, so the joins, group-by and order-by lists
        // fail the check only when present and non-empty.
        if (!(select instanceof SelectQuery)
                || select.getInto() != null
                || select.isDistinct()
                || select.getColumns().size() != 1
                || !select.isSelectAll()
                || select.getJoins() != null
                && select.getJoins().size() != 0
                || ((SelectQuery) select).getWhere() != null
                || select.getGroupBy() != null
                && select.getGroupBy().size() != 0
                || select.getOrderBy() != null
                && select.getOrderBy().size() != 0
                || select.getHaving() != null
                || select.getLimit() != null
                || select.getTarget().getArguments().getItems().size() != 1) {

            throw ErrorBuilder.create(MessageTemplate
                    .of("The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.")
                    .build());
        }

        String sql = ((Argument) select.getTarget().getArguments().getItems().get(0))
                .getValue().asString("");

        command = new SqlStatement(sql, null, StatementType.SELECT);
        stm.setStatement(command);
        return command;
    }

    @Override
    public void ensureOpen() throws Exception {
        SybaseConnection2 connection = getConnection();
        if (connection == null || !connection.isOpen()) {
            throw ErrorBuilder.create(MessageTemplate.of("The connection is not open.").build());
        } else {
            testConnection(connection);
        }
    }

    /**
     * Order matters: getConnection opens the link, the batch delegate is built on its channel,
     * session settings are sent, and only then is the version queried and parsed into versionInfo.
     * The batch methods below rely on the delegate created here.
     */
    @Override
    public void connect() throws Exception {
        SybaseConnection2 connection = getConnection();
        delegate = new TdsBatchExecutor(
                context, connection.getChannel(), connection.getSettings());
        applySessionSettings(connection);

        String version = testConnection(connection);
        versionInfo = ServerVersion.parse(version);
    }

    /**
     * Configures the connection.
     * 
     * @param connection The connection.
     * @throws Exception Configuration error occurs.
     */
    private void applySessionSettings(SybaseConnection2 connection) throws Exception {
        String[] commands = new String[2];

        // Integer.MAX_VALUE is the fallback passed to toInt, and zero or negative values are
        // raised to it as well, so textsize=0 sends SET TEXTSIZE 2147483647.
        int textSize = StringUtil.toInt(context.getProperty("textsize"), Integer.MAX_VALUE);
        if (textSize <= 0) {
            textSize = Integer.MAX_VALUE;
        }
        commands[0] = "SET TEXTSIZE " + textSize;
        commands[1] = "SET QUOTED_IDENTIFIER ON";

        for (String command : commands) {
            QueryExecutor executor = new QueryExecutor(
                    connection.getChannel(), connection.getProtocol(), command);
            ResultCursor cursor = null;
            try {
                cursor = executor.execute();
            } catch (Exception ex) {
                DriverLogger logger = context.getLogger();
                if (logger != null) {
                    logger.log(2, LogCategories.CONNECTION, "Failed to initialize settings, error: " + StringUtil.describe(ex));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Sets the low level connection.
     * 
     * @param connection The connection to set.
     */
    void setConnection(SybaseConnection2 connection) {
        this.connection = connection;
    }

    @Override
    public void disconnect() throws Exception {
        // Errors from close are logged, not thrown, so disconnect itself does not fail.
        try {
            SybaseConnection2 connection = getConnection();

            connection.close();
        } catch (Exception ex) {
            DriverLogger logger = context.getLogger();

            if (logger != null) {
                logger.log(2, LogCategories.CONNECTION, "disconnect error " + StringUtil.describe(ex));
            }
        }
    }

    @Override
    public void clearWarnings() throws Exception {

    }

    @Override
    public ExtendedConnection getExtension() throws Exception {
        return null;
    }

    @Override
    public void cancelQuery(Statement stm) throws Exception {

    }

    /**
     * Tests the connection. This method sends a simple query to sever to check the connection is
     * alive.
     * 
     * @param connection The connection to test.
     * @return The version of server if connection is tested.
     * @throws Exception The connection is not tested successfully or the server is not the expected
     *             type.
     */
    private String testConnection(BaseConnection connection) throws Exception {
        ResultCursor cursor = null;
        try {
            QueryExecutor command = new QueryExecutor(connection.getChannel(), connection.getProtocol(),
                    "select @@version");

            cursor = command.execute();
            if (!cursor.next()) {
                throw Messages.error("Check version failed.");
            }
            String version = (String) cursor.getValue(0);

            // A version string containing SAP IQ is rejected; any other version is logged and
            // returned.
            if (!version.contains("SAP IQ")) {
                if (context != null && context.getLogger() != null) {
                    context.getLogger().log(2, LogCategories.CONNECTION, "Connection tested successfully, version: "
                            + version);
                }

                return version;
            } else {
                throw Messages
                        .error("This is not a Sybase ASE server, server version: " + version);
            }
        } catch (Exception ex) {
            // Every failure in the try, including the no-row and SAP IQ errors above, is rewrapped
            // here with the prefix Test connection failed.
            throw Messages.error("Test connection failed, error: " + StringUtil.describe(ex));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates the data access instance as needed.
     * 
     * @return The data access instance.
     * @throws Exception The data access instance can't be created.
     */
    private MetaDataBase getDataAccess() throws Exception {
        // The instance is built once and cached. Major version 12 or lower selects SybaseMetaData2
        // and anything newer selects SqlServerDatabaseMetaData, so a version 15 server uses the
        // latter.
        if (dataAccess != null) {
            return dataAccess;
        }

        SybaseConnection2 connection = getConnection();
        if (connection.getMajorVersion() <= 12) {
            dataAccess = new SybaseMetaData2(
                    context, connection.getChannel(), connection.getProtocol());
        } else {
            dataAccess = new SqlServerDatabaseMetaData(context,
                    connection.getChannel(), connection.getProtocol());
        }
        return dataAccess;
    }

    /**
     * Gets the low level connection, creating it on first use.
     * 
     * @return The low level connection.
     * @throws Exception The connection can't be created.
     */
    SybaseConnection2 getConnection() throws Exception {
        // The connection is created and opened on the first call only, and later calls return the
        // same object. If setConnection stored one earlier, nothing is opened here.
        if (connection == null) {
            ConnectionInfo options = ConnectionInfo.from(context);
            options.mode = 5L;
            connection = new SybaseConnection2(
                    context.getLogger(), Endpoints.resolve(context),
                    options, context.getProperty("_userconnection"),
                    1);

            connection.setContext(context);
            connection.open();
        }
        return connection;
    }

    @Override
    public void addQuery(Statement stm, SqlStatement query) throws Exception {
        // All batch calls pass to the TdsBatchExecutor built in connect.
        delegate.addQuery(stm, query);
    }

    @Override
    public void addQueryWithParams(Statement stm, SqlStatement query, ParameterList params)
            throws Exception {
        delegate.addQueryWithParams(stm, query, params);
    }

    @Override
    public void executeBatch() throws Exception {
        delegate.executeBatch();
    }

    @Override
    public int[] getUpdateCounts() throws Exception {
        return delegate.getUpdateCounts();
    }

    @Override
    public int getBatchResult(int commandIndex) {
        return delegate.getBatchResult(commandIndex);
    }

    @Override
    public Exception getBatchError(int commandIndex) {
        return delegate.getBatchError(commandIndex);
    }

    @Override
    public int getBatchSize() {
        return delegate.getBatchSize();
    }
}
