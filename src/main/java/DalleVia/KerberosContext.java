package DalleVia;

import java.util.Map;

/**
 * The Kerberos settings of a login.
 */
final class KerberosContext {
	final Map<String, String> config;

	private KerberosContext(Map<String, String> config) {
		this.config = config;
	}

	static KerberosContext create(Map<String, String> config) {
		return new KerberosContext(config);
	}
}
