package DalleVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Helpers the driver entry points share.
 */
public final class ConnectionUtil {
	private ConnectionUtil() {
	}

	/**
	 * Decodes %XX escapes (UTF-8) in a connection string taken from a URL. Anything else, and a
	 * '%' not followed by two hex digits, is kept as written.
	 */
	static String decode(String s) {
		if (s == null || s.indexOf('%') < 0) {
			return s;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Gives the handler side of a connection the driver created; the driver's connections are
	 * their own handlers.
	 */
	static Object wrap(Connection connection) {
		return connection;
	}

	/**
	 * An SQLException passes unchanged, as does one found as the cause; anything else is wrapped
	 * with its message.
	 */
	public static SQLException toSQLException(Exception e) {
		if (e instanceof SQLException) {
			return (SQLException) e;
		}
		if (e.getCause() instanceof SQLException) {
			return (SQLException) e.getCause();
		}
		String message = e.getMessage() != null ? e.getMessage() : e.toString();
		return new SQLException(message, "HY000", e);
	}
}
