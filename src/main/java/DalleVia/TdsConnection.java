/*
 * Owns one server connection. configureTransport builds a SecureTransport from ConnectionInfo with
 * its SSL, SSH and firewall options. login attaches a ResponseQueue as packet handler and
 * connects, and initSession creates the TdsSession and runs the login sequence. After that, each
 * control command (USE, implicit transactions, isolation level, BEGIN/COMMIT/ROLLBACK) runs
 * through a SqlCommandExecutor on that session, and its cursor is closed afterwards. autoCommit
 * and isolationLevel record what was last sent so repeat calls skip the command. Of the transport
 * callbacks, only disconnection has an effect.
 */
package DalleVia;

import java.util.HashMap;

class TdsConnection implements TdsContext, TransportEventListener, SecureChannelListener {
    protected SecureTransport transport;
    protected TdsLogger logger;
    protected Credentials authInfo;
    protected ProtocolContext packetWriter;
    protected final ConnectionInfo connectionProperties;
    /**
     * Passed to TdsSession when the session is created; nothing in this class changes it after the
     * constructor sets it to 0.
     */
    protected short state;
    /**
     * Starts as the query timeout, is read again from it after login and is then used to bind the
     * response queue.
     */
    protected long timeout;
    protected Session session;
    protected final String serverName;
    private StatementFactory statementFactory;
    private long lastUsed;
    protected boolean autoCommit = true;
    /**
     * -1 means no level has been sent yet, so the first setIsolationLevel call with a known level
     * always sends a command.
     */
    protected int isolationLevel = -1;
    protected HashMap<Integer, String> isolationStatements;
    private boolean sendOnLogin = true;
    private SqlProcessor sqlProcessor;
    private ResultManager resultManager;
    private AuthCallback authCallback;
    private DataConnection dataConnection;
    /**
     * Becomes 1 in beginTransaction; commit and rollback then send a plain COMMIT TRAN or ROLLBACK
     * TRAN instead of the conditional form, and set it back to 0.
     */
    private int transactionState = 0;



    public TdsConnection(TdsLogger logger, Credentials authInfo, ConnectionInfo connectionProperties, String serverName) {
        this.connectionProperties = connectionProperties;
        this.state = 0;
        this.timeout = this.connectionProperties.queryTimeout;
        this.serverName = serverName;
        this.logger = logger;
        this.authInfo = authInfo;
    }

    public void setAuthCallback(AuthCallback callback) {
        authCallback = callback;
    }

    public AuthCallback getAuthCallback() {
        return authCallback;
    }

    public void login() throws Exception {
        // Every call builds a new transport, which replaces any earlier one.
        this.configureTransport();
        if (!this.transport.isConnected()) {
            this.transport.setLogger(this.logger);
            // The packet writer is created and set as packet handler before setConnected(true) is
            // called.
            this.packetWriter = this.createPacketWriter();
            this.packetWriter.setLogger(this.logger);
            this.transport.setPacketHandler(this.packetWriter);
            this.transport.setConnected(true);
            if (this.connectionProperties.useSsh)
                this.transport.sshLogon();
            // Checked again after connecting and the optional SSH logon; a transport that is still
            // not connected ends the login with an exception.
            if (!this.transport.isConnected()) {
                throw Messages.createException("The connection fails.");
            }
        }

        try {
            this.initSession();
        } catch (TdsServerException e) {
            // Server errors pass through unchanged; any other failure becomes an
            // OperationFailedException with a CLUSTER-source message, code 0 and the original
            // exception passed along.
            throw e;
        } catch (Exception e) {
            throw new OperationFailedException("Login", ErrorFactory.create(new MessageBuilder(ErrorSource.CLUSTER, 0, StringUtil.getErrorMessage(e)), e));
        }
    }

    protected ProtocolContext createPacketWriter() {
        // Protected so a subclass can supply its own writer, but initSession casts it to
        // ResponseQueue, so a replacement must still be one.
        return new ResponseQueue(4096, this.connectionProperties.timeout, this.connectionProperties.charset, this);
    }

    protected void initSession() throws Exception {
        this.session = new TdsSession(this.transport, (ResponseQueue)this.packetWriter, this.getStatementFactory(), this.state, 4096);
        this.session.logger = this.logger;
        this.session.serverName = this.serverName;
        this.session.credentials = this.authInfo;
        this.sqlProcessor.setSession(this.session);
        this.sqlProcessor.setResponseQueue((ResponseQueue)this.packetWriter);
        LoginSequence loginSequence = this.sqlProcessor.createLogin();
        loginSequence.start();
        // Any current result is reset between the start and the finish of the login sequence.
        if (this.resultManager.getCurrent() != null) {
            this.resultManager.getCurrent().reset();
        }

        loginSequence.finish();
        // The timeout is read again from queryTimeout after login and used to bind the queue to
        // the finished session.
        this.timeout = this.connectionProperties.queryTimeout;
        ((ResponseQueue)this.packetWriter).bind(this.session, this.timeout);
    }

    public void useDatabase(String dbName) throws Exception {
        // escape closing brackets so the name stays a single delimited identifier
        String command = StringUtil.format("USE [{0}]",new String[]{dbName == null ? null : dbName.replace("]", "]]")});
        // For example dbName a]b is sent as USE [a]]b]; only the first result row is read before
        // the cursor is closed.
        SqlCommandExecutor executor = new SqlCommandExecutor(this.session, this.getStatementFactory(), command);
        ResultCursor cursor = executor.execute();
        try {
            cursor.next();
        } finally {
            cursor.close();
        }
    }

    public void close() {
        if (this.packetWriter != null) {
            this.packetWriter.close();
        }

        if (this.transport != null) {
            if (this.transport.isConnected()) {
                this.transport.disconnect();
            }

            // Nulling the transport makes isConnected return false until a later login builds a
            // new one.
            this.transport = null;
        }

    }

    public ConnectionInfo getProperties() {
        return this.connectionProperties;
    }

    @Override
    public StatementFactory getStatementFactory() {
        // Created on first use; the second null check inside the lock stops two threads that race
        // here from each creating a factory.
        if (this.statementFactory == null) {
            synchronized(this) {
                if (this.statementFactory == null) {
                    this.statementFactory = new TdsStatementFactory(this);
                }
            }
        }

        return this.statementFactory;
    }

    public long getLastUsed() {
        return this.lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    @Override
    public Session getSession() {
        return this.session;
    }

    protected void configureTransport() throws TdsIoException {
        this.transport = new SecureTransport(this.connectionProperties.host, this.connectionProperties.port, this.connectionProperties.useSsh);
        if (this.authCallback != null)
            this.transport.setAuthCallback(this.authCallback);
        this.transport.setAsyncMode(false);
        this.transport.setTimeout(this.connectionProperties.timeout);
        // The built-in option is applied first, and each otherSettings entry follows in list
        // order.
        this.transport.config("ReduceMemoryAllocation=true");
        if (this.connectionProperties.otherSettings != null) {
            for(String options : this.connectionProperties.otherSettings) {
                this.transport.config(options);
            }
        }

        // Registers this object for transport events, so the listener methods below receive them.
        this.transport.addListener(this);
        // With SSL the transport starts in IMPLICIT mode and takes an optional client certificate
        // store, the accepted server certificate, an optional provider and the credentials;
        // without SSL the mode is NONE.
        if (this.connectionProperties.useSsl) {
            if (!StringUtil.isNullOrEmpty(this.connectionProperties.sslCertStore)) {
                this.transport.setSslCertificate(this.connectionProperties.sslCertStoreType, this.connectionProperties.sslCertStore, this.connectionProperties.sslCertStorePassword, this.connectionProperties.sslCertSubject);
            }

            this.transport.setSslAcceptServerCert(this.connectionProperties.sslServerCert);
            this.transport.setSslStartMode("IMPLICIT");
            if (!StringUtil.isNullOrEmpty(this.connectionProperties.sslProvider)) {
                this.transport.setSslProvider(this.connectionProperties.sslProvider);
            }

            this.transport.setCredentials(this.authInfo);
        } else {
            this.transport.setSslStartMode("NONE");
        }

        if (this.connectionProperties.useSsh) {
            this.transport.setSshHost(this.connectionProperties.sshHost);
            this.transport.setSshPort(this.connectionProperties.sshPort);
            this.transport.setSshUser(this.connectionProperties.sshUser);
            // A password is set only when the auth mode is empty or Password in any case, and a
            // key store is used only with Public_Key.
            if (StringUtil.isNullOrEmpty(this.connectionProperties.sshAuthMode) || StringUtil.equalsIgnoreCase("Password", this.connectionProperties.sshAuthMode)) {
                this.transport.setSshPassword(this.connectionProperties.sshPassword);
            }

            this.transport.setSshAcceptServerHostKey(this.connectionProperties.sshServerFingerprint);
            // A log level of 5 or above also turns on SSH packet logging.
            if (this.connectionProperties.logLevel >= 5) {
                this.transport.config("LogSSHPackets=true");
            }

            if (!StringUtil.isNullOrEmpty(this.connectionProperties.sshCertStore) && StringUtil.equalsIgnoreCase("Public_Key", this.connectionProperties.sshAuthMode)) {
                this.transport.setSshCertificate(this.connectionProperties.sshCertStoreType, this.connectionProperties.sshCertStore, this.connectionProperties.sshCertStorePassword, this.connectionProperties.sshCertSubject);
            }

            if (!StringUtil.isNullOrEmpty(this.connectionProperties.sshAuthMode)) {
                this.transport.setSshAuthMode(this.connectionProperties.sshAuthMode);
            }
        }

        // Auto-detection takes precedence over an explicit firewall host; with neither one set, no
        // firewall setting is applied.
        if (StringUtil.toBoolean(this.connectionProperties.firewallAutoDetect, false)) {
            this.transport.setFirewallAutoDetect(true);
        } else if (!StringUtil.isNullOrEmpty(this.connectionProperties.firewallHost)) {
            this.transport.setFirewallHost(this.connectionProperties.firewallHost);
            this.transport.setFirewallPort(this.connectionProperties.firewallPort);
            // Firewall credentials are set only when a user name is given.
            if (!StringUtil.isNullOrEmpty(this.connectionProperties.firewallUser)) {
                this.transport.setFirewallUser(this.connectionProperties.firewallUser);
                this.transport.setFirewallPassword(this.connectionProperties.firewallPassword);
            }

            String proxyType = this.connectionProperties.firewallType;
            // none, tunnel, socks4 and socks5 map to types 0 to 3 ignoring case; any other text
            // leaves the type unset.
            if (proxyType.equalsIgnoreCase("none")) {
                this.transport.setFirewallType(0);
            } else if (proxyType.equalsIgnoreCase("tunnel")) {
                this.transport.setFirewallType(1);
            } else if (proxyType.equalsIgnoreCase("socks4")) {
                this.transport.setFirewallType(2);
            } else if (proxyType.equalsIgnoreCase("socks5")) {
                this.transport.setFirewallType(3);
            }
        }

        this.transport.setServerName(this.serverName);
    }

    public void setAutoCommit(boolean autoCommit) throws Exception {
        // Nothing is sent when the mode is unchanged; turning it on also commits an open
        // transaction when @@TRANCOUNT > 0.
        if (autoCommit != this.autoCommit) {
            String command = null;
            if (autoCommit) {
                command = "set implicit_transactions off IF @@TRANCOUNT > 0 COMMIT TRAN";
            } else {
                command = "set implicit_transactions on";
            }

            SqlCommandExecutor executor = new SqlCommandExecutor(this.session, this.getStatementFactory(), command);
            ResultCursor cursor = null;

            try {
                cursor = executor.execute();

                // Every row is read before the cursor is closed.
                while (cursor.next()) {
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }

            // The recorded flag changes only after the command ran without throwing, so a failure
            // leaves it as it was.
            this.autoCommit = autoCommit;
        }
    }

    public boolean isAutoCommit() {
        return this.autoCommit;
    }

    public void setIsolationLevel(int level) throws Exception {
        if (this.isolationLevel != level) {
            // The statement map is built once under a lock, with the same double check as
            // getStatementFactory.
            if (this.isolationStatements == null) {
                synchronized(this) {
                    if (this.isolationStatements == null) {
                        this.isolationStatements = new HashMap();
                        this.isolationStatements.put(256, "set transaction isolation level read uncommitted");
                        this.isolationStatements.put(4096, "set transaction isolation level read committed");
                        this.isolationStatements.put(65536, "set transaction isolation level repeatable read");
                        this.isolationStatements.put(1048576, "set transaction isolation level serializable");
                    }
                }
            }

            // A level that is not in the map is ignored and isolationLevel stays as it was; for
            // example 256 sends read uncommitted while 512 sends nothing.
            if (this.isolationStatements.containsKey(level)) {
                SqlCommandExecutor executor = new SqlCommandExecutor(this.session, this.getStatementFactory(), this.isolationStatements.get(level));
                ResultCursor cursor = null;

                try {
                    cursor = executor.execute();

                    while (cursor.next()) {
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                }

                this.isolationLevel = level;
            }

        }
    }

    public int getIsolationLevel() {
        return this.isolationLevel;
    }

    public void beginTransaction() throws Exception {
        // The state becomes 1 before BEGIN TRAN is sent, while autoCommit turns false only after
        // the command has run.
        this.transactionState = 1;
        SqlCommandExecutor executor = new SqlCommandExecutor(this.session, this.getStatementFactory(), "BEGIN TRAN");
        ResultCursor cursor = null;

        try {
            cursor = executor.execute();

            while (cursor.next()) {
            }

            this.autoCommit = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

    }

    public void commit() throws Exception {
        // In implicit-transaction mode without an explicit transaction, the commit runs only if
        // @@TRANCOUNT > 0, so nothing happens on the server when no transaction is open; with
        // autoCommit on and no explicit transaction, nothing is sent at all.
        if (!this.autoCommit && this.transactionState == 0) {
            SqlCommandExecutor executor = new SqlCommandExecutor(this.session, this.getStatementFactory(), "IF @@TRANCOUNT > 0 COMMIT TRAN");
            ResultCursor cursor = null;

            try {
                cursor = executor.execute();

                while (cursor.next()) {
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        // After beginTransaction, an unconditional COMMIT TRAN is sent.
        if (this.transactionState == 1) {
            SqlCommandExecutor executor = new SqlCommandExecutor(this.session, this.getStatementFactory(), "COMMIT TRAN");
            ResultCursor cursor = null;

            try {
                cursor = executor.execute();

                while (cursor.next()) {
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
            this.transactionState = 0;
        }

    }

    public void rollback() throws Exception {
        // Mirrors commit: a conditional ROLLBACK in implicit mode, and a plain ROLLBACK TRAN after
        // beginTransaction.
        if (!this.autoCommit && this.transactionState == 0) {
            SqlCommandExecutor executor = new SqlCommandExecutor(this.session, this.getStatementFactory(), "IF @@TRANCOUNT > 0 ROLLBACK TRAN");
            ResultCursor cursor = null;

            try {
                cursor = executor.execute();

                while (cursor.next()) {
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
        }

        if (this.transactionState == 1) {
            SqlCommandExecutor executor = new SqlCommandExecutor(this.session, this.getStatementFactory(), "ROLLBACK TRAN");
            ResultCursor cursor = null;

            try {
                cursor = executor.execute();

                while (cursor.next()) {
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

            }
            this.transactionState = 0;
        }

    }

    public final String getServerName() {
        return this.serverName;
    }

    public final void setSendOnLogin(boolean sendOnLogin) {
        this.sendOnLogin = sendOnLogin;
    }

    @Override
    public boolean isConnected() {
        // True only when a transport exists and reports itself connected.
        return this.transport != null && this.transport.isConnected();
    }

    /**
     * This and the transport callbacks below accept their events and do nothing.
     */
    @Override
    public void onDataReceived(byte[] v, boolean store) {
    }

    @Override
    public void onServerInfo(String datasource, int tdsVersion, String version) {
    }

    @Override
    public void onConnected(int major, String minor) {
    }

    @Override
    public void onStatusChanged(int major, String minor) {
    }

    @Override
    public void onReadyToSend() {
    }

    @Override
    public void onServerKeyExchange(byte[] exchangedData, String serverCertificate, String peerPublicKey, String signature, boolean[] out) {
    }

    @Override
    public void onLogMessage(String key) {
    }

    public void setDataConnection(Object o) {
        // null clears the link, while an object that is not a DataConnection is ignored and the
        // previous link is kept.
        if (o == null) {
            this.dataConnection = null;
        } else if (o instanceof DataConnection) {
            this.dataConnection = (DataConnection)o;
        }
    }

    @Override
    public void onDisconnected(int rc, String error) {
        // A transport disconnection also disconnects any attached DataConnection; a failure there
        // is logged at level 2 and not thrown.
        if (this.dataConnection != null) {
            try {
                this.dataConnection.disconnect();
            } catch (Exception e) {
                this.logger.log(2, LogCategory.CONNECTION, "Failed to disconnect the DataConnection, error: " + StringUtil.getErrorMessage(e));
            }
        }

    }
}
