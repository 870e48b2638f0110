package DalleVia;

/**
 * A connection property whose value can't be used, carrying the reason as its cause.
 */
public class PropertyException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PropertyException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
