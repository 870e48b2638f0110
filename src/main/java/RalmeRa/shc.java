package RalmeRa;

import DalleVia.ConnectionConfig;
import DalleVia.ConnectionContext;
import DalleVia.ConnectionHandler;
import DalleVia.ConnectionImpl;
import DalleVia.ConnectionUtil;
import DalleVia.DataConnection;
import DalleVia.ExecutionResult;
import DalleVia.Query;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * JDBC connection base of the public connection class.
 */
public abstract class shc implements Connection, ConnectionHandler {
    protected final ConnectionConfig config;
    protected String url;
    protected ConnectionContext context;
    protected DataConnection connection;
    private boolean closed = true;
    private SQLWarning warnings;

    protected shc(ConnectionConfig config) throws SQLException {
        this.config = config;
    }

    /**
     * Opens the session: logs in and sets the session up.
     */
    @Override
    public void init(Driver driver, Properties info) throws Exception {
        context = new ConnectionContext(config.getProperties());
        ConnectionImpl impl = new ConnectionImpl(context);
        context.setConnection(impl);
        impl.connect();
        connection = impl;
        closed = false;
    }

    /**
     * The open session; a closed connection refuses every call.
     */
    protected DataConnection session() throws SQLException {
        if (closed) {
            throw new SQLException("The connection is closed.", "08003");
        }
        return connection;
    }

    /**
     * Runs SQL for the connection itself and returns the first column of its first row.
     */
    protected Object queryValue(String sql) throws SQLException {
        try {
            DataConnection c = session();
            ExecutionResult result = c.executeQuery(c.newStatement(new Query(sql)), null, 0);
            try {
                return result.next() ? result.getObject(1) : null;
            } finally {
                result.close();
            }
        } catch (Exception e) {
            throw ConnectionUtil.toSQLException(e);
        }
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    private SQLException notOpen() {
        return new SQLException("The connection is not open.", "08003");
    }

    @Override public Statement createStatement() throws SQLException { throw notOpen(); }
    @Override public PreparedStatement prepareStatement(String sql) throws SQLException { throw notOpen(); }
    @Override public CallableStatement prepareCall(String sql) throws SQLException { throw notOpen(); }
    @Override public String nativeSQL(String sql) throws SQLException { return sql; }
    @Override public void setAutoCommit(boolean autoCommit) throws SQLException { throw notOpen(); }
    @Override public boolean getAutoCommit() throws SQLException { throw notOpen(); }
    @Override public void commit() throws SQLException { throw notOpen(); }
    @Override public void rollback() throws SQLException { throw notOpen(); }
    @Override
    public void close() throws SQLException {
        if (!closed) {
            closed = true;
            try {
                connection.disconnect();
            } catch (Exception e) {
                throw ConnectionUtil.toSQLException(e);
            }
        }
    }

    @Override public boolean isClosed() throws SQLException { return closed; }
    @Override public DatabaseMetaData getMetaData() throws SQLException { throw notOpen(); }
    @Override public void setReadOnly(boolean readOnly) throws SQLException { throw notOpen(); }
    @Override public boolean isReadOnly() throws SQLException { throw notOpen(); }
    @Override
    public void setCatalog(String catalog) throws SQLException {
        try {
            session().useDatabase(catalog);
        } catch (Exception e) {
            throw ConnectionUtil.toSQLException(e);
        }
    }

    @Override
    public String getCatalog() throws SQLException {
        Object name = queryValue("select db_name()");
        return name == null ? null : name.toString().trim();
    }

    @Override public void setTransactionIsolation(int level) throws SQLException { throw notOpen(); }
    @Override public int getTransactionIsolation() throws SQLException { throw notOpen(); }
    @Override
    public SQLWarning getWarnings() throws SQLException {
        session();
        return warnings;
    }

    @Override
    public void clearWarnings() throws SQLException {
        session();
        warnings = null;
    }

    @Override public Statement createStatement(int type, int concurrency) throws SQLException { throw notOpen(); }
    @Override public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException { throw notOpen(); }
    @Override public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { throw notOpen(); }
    @Override public Map<String, Class<?>> getTypeMap() throws SQLException { throw notOpen(); }
    @Override public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw notOpen(); }
    @Override public void setHoldability(int holdability) throws SQLException { throw notOpen(); }
    @Override public int getHoldability() throws SQLException { throw notOpen(); }
    @Override public Savepoint setSavepoint() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Savepoint setSavepoint(String name) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void rollback(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { throw notOpen(); }
    @Override public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw notOpen(); }
    @Override public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw notOpen(); }
    @Override public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException { throw notOpen(); }
    @Override public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw notOpen(); }
    @Override public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw notOpen(); }
    @Override public Clob createClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Blob createBlob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public NClob createNClob() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public SQLXML createSQLXML() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw new SQLException("The timeout is negative.", "HY000");
        }
        try {
            session().ensureOpen();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override public void setClientInfo(String name, String value) throws SQLClientInfoException { }
    @Override public void setClientInfo(Properties properties) throws SQLClientInfoException { }
    @Override public String getClientInfo(String name) throws SQLException { return null; }
    @Override public Properties getClientInfo() throws SQLException { return new Properties(); }
    @Override public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public void setSchema(String schema) throws SQLException { }
    @Override public String getSchema() throws SQLException { return null; }
    @Override public void abort(Executor executor) throws SQLException { close(); }
    @Override public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public int getNetworkTimeout() throws SQLException { return 0; }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
