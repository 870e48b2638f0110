package DalleVia;

import java.util.Map;

/**
 * Connection properties that name servers besides Server and Port (AlternateServers).
 */
public class ServerListProperties extends ConnectionProperties {
	ServerListProperties(Map<?, ?> values) {
		super(values);
	}
}
