package DalleVia;

import java.util.Hashtable;

/**
 * Parses a connection string of the form key=value;key=value. Keys keep their case and are
 * trimmed. A value may be quoted with ' or " to hold ; or =, and a doubled quote inside stands for
 * one. Empty pairs are skipped.
 */
public final class ConnectionStringParser {
	private ConnectionStringParser() {
	}

	public static Hashtable<String, String> parse(String connectionString) throws Exception {
		Hashtable<String, String> result = new Hashtable<String, String>();
		if (connectionString == null) {
			return result;
		}

		int i = 0;
		int n = connectionString.length();
		while (i < n) {
			int eq = connectionString.indexOf('=', i);
			int semi = connectionString.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				// a segment with no '=' is allowed only when it is blank
				String rest = connectionString.substring(i, semi < 0 ? n : semi);
				if (rest.trim().length() > 0) {
					throw new Exception("The connection string is not valid near '" + rest.trim() + "': a key=value pair is expected.");
				}
				i = semi < 0 ? n : semi + 1;
				continue;
			}

			String key = connectionString.substring(i, eq).trim();
			int j = eq + 1;
			while (j < n && connectionString.charAt(j) == ' ') {
				j++;
			}

			StringBuilder value = new StringBuilder();
			if (j < n && (connectionString.charAt(j) == '\'' || connectionString.charAt(j) == '"')) {
				char quote = connectionString.charAt(j++);
				boolean closed = false;
				while (j < n) {
					char c = connectionString.charAt(j++);
					if (c == quote) {
						if (j < n && connectionString.charAt(j) == quote) {
							value.append(quote);
							j++;
						} else {
							closed = true;
							break;
						}
					} else {
						value.append(c);
					}
				}
				if (!closed) {
					throw new Exception("The connection string is not valid: the value of '" + key + "' has no closing quote.");
				}
				int end = connectionString.indexOf(';', j);
				if (connectionString.substring(j, end < 0 ? n : end).trim().length() > 0) {
					throw new Exception("The connection string is not valid: text follows the quoted value of '" + key + "'.");
				}
				i = end < 0 ? n : end + 1;
			} else {
				int end = connectionString.indexOf(';', j);
				value.append(connectionString.substring(j, end < 0 ? n : end).trim());
				i = end < 0 ? n : end + 1;
			}

			if (key.length() == 0) {
				throw new Exception("The connection string is not valid: a value has no key.");
			}
			result.put(key, value.toString());
		}
		return result;
	}
}
