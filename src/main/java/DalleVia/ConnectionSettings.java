package DalleVia;

import java.util.Hashtable;

/**
 * Connection settings. The static registry builds the configuration SybaseDriver opens a
 * connection with.
 */
public abstract class ConnectionSettings {
	private static final Registry registry = new Registry();

	public abstract Object getConnection();

	public abstract ConnectionInfo getConnectionInfo();

	public abstract long getHandle();

	public abstract void setHandle(long handle);

	public abstract void setPooled(boolean pooled);

	public static Registry getInstance() {
		return registry;
	}

	/**
	 * Builds connection configurations. No configuration is kept under a name, so findConfig
	 * finds none and every connection uses the properties it is given.
	 */
	public static final class Registry {
		private Registry() {
		}

		public ConnectionConfig findConfig(String name) {
			return null;
		}

		public Object createConfig(String product, String connectionString, Hashtable<?, ?> properties, Hashtable<?, ?> suppliedProperties) {
			return new ConnectionConfig(product, connectionString, properties, suppliedProperties);
		}
	}
}
