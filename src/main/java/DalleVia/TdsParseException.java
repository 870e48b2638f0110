package DalleVia;

/**
 * A token or value that could not be read or written; code tells where it arose.
 */
public class TdsParseException extends TdsIoException {
	private static final long serialVersionUID = 1L;

	public TdsParseException(int code, String message) {
		super(message, "08S01", code, null);
	}
}
