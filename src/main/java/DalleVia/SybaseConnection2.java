/*
 * Runs a TDS session to a database server. connect builds the stream, logs in with either a
 * Kerberos or a key-exchange handler, loads server-supplied metadata queries into queryCache, and
 * then either reads or switches the current database. Autocommit and isolation changes run SQL
 * text taken from that cache, so they do nothing when the needed entry is missing or its type is
 * not "2". transactionState records whether an explicit BEGIN TRAN is open; commit and rollback
 * read it and reset it. Every statement runs through a QueryExecutor whose cursor is read to the
 * end and then closed in a finally block.
 */
package DalleVia;

import java.util.HashMap;

final class SybaseConnection2 extends BaseConnection implements TransactionalConnection
{

    /**
     * Passed to whichever login handler connect creates.
     */
    private int packetSize;
    /**
     * Set from the login handler after a successful login; it stays 0 before connect.
     */
    private int serverVersion;
    private int transactionState;
    /**
     * Keyed by the mdinfo column of the sp_mda rows; each value holds that row's query type and
     * SQL text.
     */
    private HashMap<String, MetadataQuery> queryCache;

    public SybaseConnection2(DriverLogger logger,
                             DriverContext context,
                             ConnectionInfo sybaseConnectionInfo,
                             String queryString,
                             int packetSize)
    {
        super(logger, context, sybaseConnectionInfo, queryString);
        this.packetSize = packetSize;
        // Starts as UNKNOWN_TRAN so commit and rollback act only when autocommit is off, until
        // beginTransaction marks an explicit user transaction, which commit and rollback end.
        transactionState = UNKNOWN_TRAN;
        queryCache = new HashMap<String, MetadataQuery>();
    }

    public int getPacketSize()
    {
        return packetSize;
    }

    public int getServerVersion()
    {
        return serverVersion;
    }

    /**
     * Runs after the base configuration. When SSL is on, a client keystore is loaded only if a
     * client certificate is configured, and cipher suites are set only if given; the protocols,
     * host name, server certificate and implicit mode are always applied.
     */
    @Override
    protected void configureSession() throws TdsIoException
    {
        super.configureSession();
        if (connectionInfo.useSsl)
        {
            if (!StringUtil.isBlank(connectionInfo.sslClientCert))
                channel.setKeyStore(connectionInfo.sslClientCertType, connectionInfo.sslClientCert, connectionInfo.sslClientCertPassword, connectionInfo.sslClientCertPassword);
            channel.setSslProtocol(connectionInfo.sslEnabledProtocols);
            if (!StringUtil.isBlank(connectionInfo.cipherSuites))
                channel.setCipherSuites(connectionInfo.cipherSuites);
            channel.setHostName(host);
            channel.setServerCert(connectionInfo.sslServerCert);
            channel.setSslMode("IMPLICIT");
        }
    }

    @Override
    protected void connect() throws Exception
    {

        // The stream must exist before login, because both login handlers write to it.
        stream = new TdsStream(channel, packetBuffer, options,
                       this.connectionInfo.charset);
        stream.logger = logger;
        stream.locale = locale;
        AbstractLoginHandler loginHandler;
        // The scheme name is compared ignoring case; any other value, including none, uses the
        // key-exchange handler.
        if (StringUtil.equalsIgnoreCase(this.connectionInfo.authScheme, "Kerberos"))
        {
            KerberosContext auth = KerberosContext.create(getKerberosConfig());
            loginHandler = new KerberosLoginHandler(auth, stream, packetBuffer, this.connectionInfo, packetSize);
        } else
        {
            loginHandler = new OaepKeyExchange(stream, packetBuffer, this.connectionInfo, packetSize);
        }
        loginHandler.login();
        sessionUser = this.connectionInfo.user;
        serverVersion = loginHandler.getVersion();
        // The charset is applied to the stream and the buffer only after login has finished.
        stream.setCharset(this.connectionInfo.charset);
        packetBuffer.setCharset(this.connectionInfo.charset);
        // A failed metadata load is only logged, so the connection still opens with an empty or
        // partial cache. In that case setAutoCommit and setIsolationLevel may find no query to
        // run.
        try
        {
            loadDataMappings();
        }
        catch (Exception ex)
        {
            if (stream.logger != null)
                stream.logger.log(1, Messages.METADATA_LOAD_FAILED.format(stream.locale), StringUtil.describe(ex));
        }
        // With no database configured, the server's current one is read back; otherwise the
        // session switches to the configured database.
        if (StringUtil.isBlank(this.connectionInfo.database))
            loadDatabaseName();
        else
            executeStatement(ValueReader.buildUseStatement(this.connectionInfo.database));
    }

    /**
     * 4096 is passed as the first size, and the configured maxTdsPacketSize as the upper limit.
     */
    @Override
    protected ProtocolContext createBuffer()
    {
        return new PacketBuffer(4096, connectionInfo.maxTdsPacketSize, this);
    }

    /**
     * Runs sp_mda with request type 1, version 9, and stores each row under its mdinfo key. A
     * repeated key keeps the last row returned.
     */
    private void loadDataMappings() throws Exception
    {
        QueryExecutor qe = new QueryExecutor(stream, getStatementOptions(), "exec sp_mda @requesttype = 1, @requestversion = 9");
        ResultCursor result = null;
        try
        {
            result = qe.execute();
            for (; result.next();)
            {
                String key = ValueReader.asString(result.getValue("mdinfo"));
                String queryType = ValueReader.asString(result.getValue("querytype"));
                String queryString = ValueReader.asString(result.getValue("query"));
                queryCache.put(key, new MetadataQuery(queryType, queryString));
            }

        }
        finally
        {
            if (result != null)
                result.close();
        }
    }

    /**
     * Reads the first column of the first row of db_name(). Appending through StringBuilder turns
     * a null value into the text "null".
     */
    private void loadDatabaseName() throws Exception
    {
        QueryExecutor qe = new QueryExecutor(stream, getStatementOptions(), "SELECT db_name()");
        ResultCursor result = null;
        try
        {
            result = qe.execute();
            result.next();
            connectionInfo.database = (new StringBuilder()).append(result.getObject(0)).append("").toString();
        }
        finally
        {
            if (result != null)
                result.close();
        }
    }

    /**
     * Reads every row so that the whole server response is consumed before the warnings are
     * checked. The warnings are then passed to ValueReader.checkError with code 229.
     */
    @Override
    public void executeStatement(String newQuery) throws Exception
    {
        newQuery = ValueReader.asString(newQuery);
        QueryExecutor qe = new QueryExecutor(stream, getStatementOptions(), newQuery);
        ResultCursor result = null;
        try
        {
            result = qe.execute();
            while (result.next())
                ;
            ValueReader.checkError(229, result.getWarnings());
        }
        finally
        {
            if (result != null)
                result.close();
        }
    }

    /**
     * Acts only when the value changes. The field is updated only after the cached query has run,
     * so when no usable query exists the flag stays unchanged and the next call tries again.
     */
    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception
    {
        if (this.autoCommit != autoCommit)
        {
            String key = autoCommit ? "SET_AUTOCOMMIT_ON" : "SET_AUTOCOMMIT_OFF";
            MetadataQuery autoCommitQuery = queryCache.get(key);
            if (autoCommitQuery != null && StringUtil.equalsIgnoreCase("2", autoCommitQuery.type))
            {
                QueryExecutor qe = new QueryExecutor(stream, getStatementOptions(), autoCommitQuery.text);
                ResultCursor result = null;
                try
                {
                    result = qe.execute();
                    while(result.next());
                }
                finally
                {
                    if (result != null)
                        result.close();
                }
                this.autoCommit = autoCommit;
            } 
        }
    }

    /**
     * The level-to-query map is built once, using a double-checked lock on this. Each of four
     * level codes maps to the cached SET_ISOLATION text plus a suffix from "0" to "3"; for
     * example, 4096 runs the text followed by "1". Any other code, or a missing entry, leaves
     * isolationLevel unchanged.
     */
    @Override
    public void setIsolationLevel(int isolation) throws Exception
    {
        if (isolationLevel != isolation)
        {
            if (isolationQueries == null)
                synchronized (this)
                {
                    if (isolationQueries == null)
                    {
                        isolationQueries = new HashMap<Integer, String>();
                        MetadataQuery isolationQuery = queryCache.get("SET_ISOLATION");
                        if (isolationQuery != null && StringUtil.equalsIgnoreCase("2", isolationQuery.type))
                        {
                            isolationQueries.put(256, isolationQuery.text + "0");
                            isolationQueries.put(4096, isolationQuery.text + "1");
                            isolationQueries.put(65536, isolationQuery.text + "2");
                            isolationQueries.put(1048576, isolationQuery.text + "3");
                        }
                    }
                }
            if (isolationQueries.containsKey(isolation))
            {
                QueryExecutor qe = new QueryExecutor(stream, getStatementOptions(), isolationQueries.get(isolation));
                ResultCursor result = null;
                try
                {
                    result = qe.execute();
                    while (result.next());
                } finally
                {
                    if (result != null)
                        result.close();
                }
                isolationLevel = isolation;
            }
        }
    }

    @Override
    public void beginTransaction() throws Exception
    {
        // The state is set before the statement runs, so it stays USER_TRAN even if BEGIN TRAN
        // fails.
        transactionState = USER_TRAN;
        QueryExecutor qe = new QueryExecutor(stream, getStatementOptions(), "BEGIN TRAN");
        ResultCursor result = null;
        try
        {
            result = qe.execute();
            while (result.next()) ;
        }
        finally
        {
            if (result != null)
                result.close();
        }
    }

    @Override
    public void commit() throws Exception
    {
        // The condition reads as (!autoCommit && state is UNKNOWN_TRAN) || state is USER_TRAN, so
        // a transaction opened by beginTransaction is committed even when autocommit is on. The
        // state goes back to UNKNOWN_TRAN only after all rows have been read without an exception.
        if (!autoCommit && transactionState == UNKNOWN_TRAN || transactionState == USER_TRAN)
        {
            QueryExecutor qe = new QueryExecutor(stream, getStatementOptions(), "COMMIT TRAN");
            ResultCursor result = null;
            try
            {
                result = qe.execute();
                while (result.next()) ;
                transactionState = UNKNOWN_TRAN;
            }
            finally
            {
                if (result != null)
                    result.close();
            }
        }
    }

    @Override
    public void rollback() throws Exception
    {
        // Uses the same condition and state reset as commit, but runs ROLLBACK TRAN.
        if (!autoCommit && transactionState == UNKNOWN_TRAN || transactionState == USER_TRAN)
        {
            QueryExecutor qe = new QueryExecutor(stream, getStatementOptions(), "ROLLBACK TRAN");
            ResultCursor result = null;
            try
            {
                result = qe.execute();
                while (result.next()) ;
                transactionState = UNKNOWN_TRAN;
            }
            finally
            {
                if (result != null)
                    result.close();
            }
        }

    }

    private static final int UNKNOWN_TRAN = 0;
    private static final int USER_TRAN = 1;
}
