/*
 * Turns the AlternateServers connection property into a list of server entries, split at commas
 * with each piece trimmed.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the AlternateServers property: a comma-separated list of host:port entries.
 */
final class ServerListParser {
	private ServerListParser() {
	}

	static List<String> getAdditionalServers(ServerListProperties properties) {
		List<String> servers = new ArrayList<String>();
		String value = properties.get("AlternateServers");
		if (!StringUtil.isBlank(value)) {
			for (String server : StringUtil.tokenize(value, ',')) {
				// Empty pieces are skipped, so "a:1,,b:2," gives two entries, and a blank or
				// absent property gives an empty list.
				if (server.length() > 0) {
					servers.add(server);
				}
			}
		}
		return servers;
	}
}
