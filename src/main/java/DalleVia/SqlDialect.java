package DalleVia;

/**
 * How a dialect delimits an identifier that needs quotes.
 */
abstract class SqlDialect {
	abstract String quote(String identifier);
}
