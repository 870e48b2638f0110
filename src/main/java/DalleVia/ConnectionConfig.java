package DalleVia;

import java.util.Hashtable;

/**
 * One connection's configuration as the driver assembled it: the connection string and the
 * merged, normalised properties (lower-case keys).
 */
public final class ConnectionConfig {
	private final String product;
	private final String connectionString;
	private final Hashtable<?, ?> properties;
	private final Hashtable<?, ?> suppliedProperties;

	ConnectionConfig(String product, String connectionString, Hashtable<?, ?> properties, Hashtable<?, ?> suppliedProperties) {
		this.product = product;
		this.connectionString = connectionString;
		this.properties = properties;
		this.suppliedProperties = suppliedProperties;
	}

	public String getProduct() {
		return product;
	}

	public String getConnectionString() {
		return connectionString;
	}

	/**
	 * The merged properties: definition defaults, info properties, then the connection string.
	 */
	public Hashtable<?, ?> getProperties() {
		return properties;
	}

	/**
	 * Only the values the caller supplied, before the defaults were merged in.
	 */
	public Hashtable<?, ?> getSuppliedProperties() {
		return suppliedProperties;
	}
}
