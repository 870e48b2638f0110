package DalleVia;

import java.util.Map;

/**
 * What a connection shares with its statements: the merged properties, the log, the session once
 * open, the result options, the last generated value, and the parameters of procedures.
 */
public class ConnectionContext {
    private final ServerListProperties properties;
    private final DriverLogger logger;
    private final ResultOptions resultOptions = new ResultOptions();
    private final ResultHolder lastResult = new ResultHolder(false);
    private Session session;
    private DataConnection connection;

    public ConnectionContext(Map<?, ?> properties) {
        this.properties = new ServerListProperties(properties);
        this.logger = new DriverLogger(this.properties.get("Logfile"), StringUtil.toInt(this.properties.get("Verbosity"), 1));
    }

    public DriverLogger getLogger() {
        return logger;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public ConnectionProperties getProperties() {
        return properties;
    }

    public Session getSession() {
        return session;
    }

    void setSession(Session session) {
        this.session = session;
    }

    public ResultOptions getResultOptions() {
        return resultOptions;
    }

    /**
     * The value the last statement run for its generated key stored.
     */
    public ResultHolder getLastResult() {
        return lastResult;
    }

    /**
     * The connection whose metadata gives procedure parameters.
     */
    public void setConnection(DataConnection connection) {
        this.connection = connection;
    }

    /**
     * The parameters of a procedure, from the server's procedure column metadata.
     */
    public ProcedureColumnInfo[] getProcedureParameters(String catalog, String schema, String name) throws Exception {
        return connection.getProcedureColumns(catalog, schema, name);
    }
}
