package DalleVia;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A connection to one server: it opens the socket to the first server of the context that
 * answers, builds the session over it and hands the login to the subclass. It holds the
 * transaction settings the subclass changes.
 */
abstract class BaseConnection {
	private static final int LOGOUT = 0x71;

	protected final DriverLogger logger;
	protected final DriverContext driverContext;
	protected final ConnectionInfo connectionInfo;
	protected final String queryString;
	protected final MetaDataOptions options;
	protected TdsChannel channel;
	protected String host;
	protected TdsStream stream;
	protected PacketBuffer packetBuffer;
	protected Locale locale = Locale.getDefault();
	protected String sessionUser;
	protected boolean autoCommit = true;
	/** The server's default, read committed (level 1), by its key in isolationQueries. */
	protected int isolationLevel = 4096;
	protected HashMap<Integer, String> isolationQueries;
	protected ConnectionContext context;

	protected BaseConnection(DriverLogger logger, DriverContext driverContext, ConnectionInfo connectionInfo, String queryString) {
		this.logger = logger;
		this.driverContext = driverContext;
		this.connectionInfo = connectionInfo;
		this.queryString = queryString;
		this.options = new MetaDataOptions(connectionInfo);
	}

	/**
	 * Opens the session on the first server that accepts the connection and the login.
	 */
	void open() throws Exception {
		Exception failure = null;
		for (DriverContext.Endpoint endpoint : driverContext.endpoints) {
			try {
				host = endpoint.host;
				channel = new TdsChannel();
				configureSession();
				channel.open(endpoint.host, endpoint.port, connectionInfo.timeout);
				packetBuffer = (PacketBuffer) createBuffer();
				connect();
				if (context != null) {
					context.setSession(stream);
				}
				if (logger != null) {
					logger.log(1, LogCategories.CONNECTION, "Connected to " + endpoint + " as " + sessionUser + ", database " + connectionInfo.database);
				}
				return;
			} catch (Exception e) {
				if (logger != null) {
					logger.log(1, LogCategories.CONNECTION, "Connection to " + endpoint + " failed: " + StringUtil.describe(e));
				}
				channel.close();
				failure = e;
			}
		}
		throw failure;
	}

	/**
	 * Settings of the channel before it opens.
	 */
	protected void configureSession() throws TdsIoException {
	}

	protected abstract void connect() throws Exception;

	protected abstract ProtocolContext createBuffer();

	public abstract int getServerVersion();

	public abstract void beginTransaction() throws Exception;

	/**
	 * The Kerberos properties of the connection, by name.
	 */
	protected Map<String, String> getKerberosConfig() {
		Map<String, String> config = new LinkedHashMap<String, String>();
		for (String name : new String[] { "KerberosKDC", "KerberosRealm", "KerberosSPN", "KerberosUser", "KerberosKeytabFile", "KerberosTicketCache", "KerberosServiceRealm", "KerberosServiceKDC" }) {
			config.put(name, context != null ? context.getProperty(name) : null);
		}
		return config;
	}

	protected MetaDataOptions getStatementOptions() {
		return options;
	}

	public TdsStream getChannel() {
		return stream;
	}

	public MetaDataOptions getProtocol() {
		return getStatementOptions();
	}

	public MetaDataOptions getSettings() {
		return options;
	}

	public boolean isOpen() {
		return stream != null && channel.isOpen();
	}

	/**
	 * Ends the session with a LOGOUT and closes the socket.
	 */
	public void close() throws Exception {
		if (!isOpen()) {
			return;
		}
		try {
			stream.exchange(new byte[] { (byte) LOGOUT, 0 }, TdsStream.NORMAL);
		} finally {
			channel.close();
		}
	}

	public void setContext(ConnectionContext context) {
		this.context = context;
		options.emptyForSingleSpace = StringUtil.toBoolean(context.getProperty("TreatSingleBlankAsEmptyString"), true);
	}

	public int getMajorVersion() {
		return getServerVersion();
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public int getIsolationLevel() {
		return isolationLevel;
	}

	public void begin() throws Exception {
		beginTransaction();
	}
}
