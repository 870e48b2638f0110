package DalleVia;

import java.sql.SQLException;

/**
 * Builds the driver's exceptions and message texts. Patterns use {0}, {1}, ... placeholders.
 */
final class Messages {
	/**
	 * Logged when the server's sp_mda commands could not be loaded.
	 */
	static final MessageTemplate METADATA_LOAD_FAILED = MessageTemplate.of("Failed to load the server's metadata queries (sp_mda).");

	private Messages() {
	}

	static String format(String pattern, Object... args) {
		return StringUtil.format(pattern, args);
	}

	static TdsIoException createException(String pattern, Object... args) {
		return new TdsIoException(format(pattern, args));
	}

	static SQLException error(String message) {
		return new SQLException(message, "HY000");
	}

	static SQLException wrap(Throwable cause, String pattern, Object[] args) {
		return new SQLException(format(pattern, args), "HY000", cause);
	}
}
