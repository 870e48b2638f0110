package DalleVia;

/**
 * Names that need quotes are written in "double quotes" (the session runs with QUOTED_IDENTIFIER ON).
 */
final class AlternateDialect extends SqlDialect {
	@Override
	String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
