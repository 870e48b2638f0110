package DalleVia;

import java.util.Map;

/**
 * A connection's properties as the driver merged them. Names are looked up the way the driver
 * stores them: lower case, without spaces or underscores, so "MaxTDSPacketSize" finds
 * "maxtdspacketsize".
 */
public class ConnectionProperties {
	private final Map<?, ?> values;

	ConnectionProperties(Map<?, ?> values) {
		this.values = values;
	}

	static String normalize(String name) {
		return name.replace(" ", "").replace("_", "").toLowerCase();
	}

	/**
	 * The text of a property, or null when it is absent or not text.
	 */
	public String get(String name) {
		Object value = values.get(normalize(name));
		return value instanceof String ? (String) value : null;
	}
}
