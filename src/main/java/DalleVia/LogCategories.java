package DalleVia;

/**
 * The categories the driver's log lines are written under.
 */
final class LogCategories {
	static final String CONNECTION = "Connection";

	private LogCategories() {
	}
}
