package DalleVia;

/**
 * The session a cursor reads from: its connection settings, what values are decoded with (the
 * charset, the protocol flags, whether a single blank reads as an empty string), whether a cursor
 * holds it, and the last environment value a reply set.
 */
class TdsSession {
	private final ConnectionInfo connectionInfo;
	private boolean available = true;
	private long environmentValue;
	long serverFlags;
	String charsetName;
	boolean emptyForSingleSpace = true;

	TdsSession(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
		this.charsetName = connectionInfo.charset;
		this.serverFlags = connectionInfo.tokenOptions;
	}

	ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	void setAvailable(boolean available) {
		this.available = available;
	}

	void setEnvironmentValue(long value) {
		this.environmentValue = value;
	}
}
