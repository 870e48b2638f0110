/*
 * Looks up fixed message texts in a map that is filled once when the class loads.
 */
package DalleVia;

import java.util.HashMap;
import java.util.Map;

/**
 * The driver's fixed message texts, by key.
 */
final class Resources {
	private static final Map<String, String> texts = new HashMap<String, String>();

	static {
		texts.put("SENSITIVITY", "The server sent a security label (sensitivity) value, which the driver can't read.");
		texts.put("BOUNDARY", "The server sent a security label (boundary) value, which the driver can't read.");
	}

	private Resources() {
	}

	static String getString(String key) {
		String text = texts.get(key);
		// An unknown key comes back as its own text, so callers never receive null.
		return text != null ? text : key;
	}
}
