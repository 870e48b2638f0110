package DalleVia;

import java.util.List;

/**
 * The servers a connection may open, in the order they are tried.
 */
final class DriverContext {
	/** One server: a host and a port. */
	static final class Endpoint {
		final String host;
		final int port;

		Endpoint(String host, int port) {
			this.host = host;
			this.port = port;
		}

		@Override
		public String toString() {
			return host + ":" + port;
		}
	}

	final List<Endpoint> endpoints;

	DriverContext(List<Endpoint> endpoints) {
		this.endpoints = endpoints;
	}
}
