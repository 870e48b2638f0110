package DalleVia;

/**
 * Connection options.
 */
public class ConnectionOptions2 {
	//Options.
	public int optionFlags = 3;

	//Status flags.
	public int statusFlags = 0;

	// Capability flags.
	public int capabilityFlags = 58;

	//Debug Enabled.
	public boolean debugEnabled = false;

	/**
	 * Note that copy does not carry this field.
	 */
	public int timeoutSeconds = 0;

	public int pageSize = 100;

	public int maxRows = -1;

	/**
	 * Copied explicitly by copy, unlike several neighbouring fields.
	 */
	public int timeoutMillis = 300;

	public String charset = null;

	//Database name
	public String database = null;

	public int fetchSize;

	public boolean autoCommit = false;

	public int maxPacketSize = -1;

	public boolean tcpNoDelay = true;

	public int retryCount = 1;

	public boolean secure = false;

	public boolean pooling = true;

	//Login Timeout
	public int loginTimeout = -1;

	//Isolation Level
	public int isolationLevel = 1;

	// Use Cursors
	public boolean useCursors = true;

	public String user = null;

	//Session flags.
	public int sessionFlags = 0;

	//Verbose flag.
	public boolean verbose = false;

	public String password = null;

	// Host
	public String host = null;

	public boolean sslEnabled = false;

	public String serverName = null;

	public boolean strictMode = false;

	public int queryTimeout = 0;

	public boolean keepAlive = true;

	public boolean batchEnabled = true;

	public boolean logSql = false;

	public boolean trimStrings = false;

	public boolean ansiQuotes = false;

	public boolean parseUrls = true;

	/**
	 * Not copied by copy, along with fields such as pageSize; add new fields there or they reset
	 * to defaults.
	 */
	public String initSql;

	public int bufferSize = 0;

	public int rowLimit = -1;

	public int lockTimeout = 0;

	/**
	 * copy shares this array rather than duplicating it, so edits to its elements show in both
	 * instances.
	 */
	public String[] searchPath;

	public boolean cacheStatements = false;

	public String locale = null;

	public boolean autoReconnect = true;

	public boolean cacheResults = false;

	public boolean emulatePrepared = false;

	public String applicationName = null;

	public String schema = null;

	public int cursorFlags = 1;

	public boolean allowPublicKey = false;

	public boolean enableTracing = true;

	/**
	 * Constructor.
	 */
	public ConnectionOptions2() {
	}

	/**
	 * Does the connection have this flag set?
	 *
	 * @return [true] Flag set; otherwise [false].
	 */
	public boolean hasOptionFlag(final int optionFlag) {
		// Returns true when any bit of the mask is set: with flags 3, mask 6 is true because bit 2
		// overlaps.
		return (this.optionFlags & optionFlag) > 0;
	}

	/**
	 * Does the connection have this flag set?
	 *
	 * @return [true] Flag set; otherwise [false].
	 */
	public boolean hasCapabilityFlag(final int flag) {
		return (this.capabilityFlags & flag) > 0;
	}

	/**
	 * Does the connection have this flag set?
	 *
	 * @return [true] Flag set; otherwise [false].
	 */
	public boolean hasStatusFlag(final int flag) {
		return (this.statusFlags & flag) > 0;
	}

	/**
	 * Does the connection have this flag set?
	 *
	 * @return [true] Flag set; otherwise [false].
	 */
	public boolean hasSessionFlag(final int flag) {
		return (this.sessionFlags & flag) > 0;
	}

	/**
	 * Does the connection have this flag set?
	 *
	 * @return [true] Flag set; otherwise [false].
	 */
	public boolean hasCursorFlag(final int flag) {
		return (this.cursorFlags & flag) > 0;
	}

	/**
	 * Creates a copy of this instance.
	 *
	 * @return A copy of the instance.
	 */
	public ConnectionOptions2 copy() {
		// Fields not assigned below take their declared defaults in the copy, not this instance's
		// values.
		ConnectionOptions2 newOptions = new ConnectionOptions2();

		newOptions.optionFlags = this.optionFlags;
		newOptions.statusFlags = this.statusFlags;
		newOptions.capabilityFlags = this.capabilityFlags;
		newOptions.debugEnabled = debugEnabled;
		newOptions.timeoutSeconds = timeoutSeconds;
		newOptions.pageSize = pageSize;
		newOptions.maxRows = maxRows;
		newOptions.charset = charset;
		newOptions.database = database;
		newOptions.fetchSize = fetchSize;
		newOptions.autoCommit = autoCommit;
		newOptions.maxPacketSize = maxPacketSize;
		newOptions.tcpNoDelay = tcpNoDelay;
		newOptions.retryCount = retryCount;
		newOptions.secure = secure;
		newOptions.pooling = pooling;
		newOptions.loginTimeout = loginTimeout;
		newOptions.rowLimit = rowLimit;
		newOptions.isolationLevel = isolationLevel;
		newOptions.useCursors = useCursors;
		newOptions.user = user;
		newOptions.sessionFlags = sessionFlags;
		newOptions.verbose = verbose;
		newOptions.password = password;
		newOptions.host = host;
		newOptions.timeoutMillis = this.timeoutMillis;
		newOptions.sslEnabled = sslEnabled;
		newOptions.serverName = serverName;
		newOptions.strictMode = strictMode;
		newOptions.queryTimeout = queryTimeout;
		newOptions.keepAlive = keepAlive;
		newOptions.batchEnabled = batchEnabled;
		newOptions.logSql = logSql;
		newOptions.trimStrings = trimStrings;
		newOptions.ansiQuotes = ansiQuotes;
		newOptions.parseUrls = parseUrls;
		newOptions.initSql = initSql;
		newOptions.bufferSize = bufferSize;
		newOptions.lockTimeout = lockTimeout;
		newOptions.cacheStatements = cacheStatements;
		newOptions.autoReconnect = autoReconnect;
		newOptions.locale = locale;
		newOptions.cacheResults = cacheResults;
		newOptions.emulatePrepared = emulatePrepared;
		newOptions.searchPath = searchPath;
		newOptions.applicationName = applicationName;
		newOptions.schema = schema;
		newOptions.cursorFlags = cursorFlags;
		newOptions.allowPublicKey = allowPublicKey;
		newOptions.enableTracing = enableTracing;

		return newOptions;
	}

	/**
	 * Clones this instance.
	 *
	 * @return A clone of this instance.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Never throws, because copy builds a new instance instead of calling Object.clone.
		return this.copy();
	}
}
