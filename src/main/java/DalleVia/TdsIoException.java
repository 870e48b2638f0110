package DalleVia;

import java.sql.SQLException;

/**
 * A failure while talking TDS to the server: a broken stream, a token that can't be read, or a
 * request the server refused.
 */
public class TdsIoException extends SQLException {
	private static final long serialVersionUID = 1L;

	public TdsIoException(String message) {
		super(message, "08S01");
	}

	public TdsIoException(String message, String sqlState, int vendorCode, Throwable cause) {
		super(message, sqlState, vendorCode, cause);
	}
}
