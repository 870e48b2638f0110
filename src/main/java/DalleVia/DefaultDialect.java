package DalleVia;

/**
 * Names that need quotes are written in [brackets].
 */
class DefaultDialect extends SqlDialect {
	@Override
	String quote(String identifier) {
		return "[" + identifier.replace("]", "]]") + "]";
	}
}
