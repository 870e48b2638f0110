package DalleVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list of servers a connection tries: Server and Port first, then, unless SwitchMode is
 * None, each of AlternateServers (host:port; a host alone takes Port).
 */
final class Endpoints {
	private Endpoints() {
	}

	static DriverContext resolve(ConnectionContext context) throws Exception {
		ConnectionInfo info = ConnectionInfo.fromProperties(context.getProperties());
		List<DriverContext.Endpoint> endpoints = new ArrayList<DriverContext.Endpoint>();
		if (StringUtil.isBlank(info.server)) {
			throw Messages.error("The Server property is required.");
		}
		endpoints.add(new DriverContext.Endpoint(info.server.trim(), info.port));
		if (info.additionalServers != null && !StringUtil.equalsIgnoreCase("None", context.getProperty("SwitchMode"))) {
			for (String server : info.additionalServers) {
				int colon = server.lastIndexOf(':');
				if (colon > 0) {
					endpoints.add(new DriverContext.Endpoint(server.substring(0, colon).trim(), StringUtil.toInt(server.substring(colon + 1), info.port)));
				} else {
					endpoints.add(new DriverContext.Endpoint(server, info.port));
				}
			}
		}
		return new DriverContext(endpoints);
	}
}
