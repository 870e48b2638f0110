package DalleVia;

/**
 * The procedure name of a call text, for building a call when the text itself could not be parsed.
 */
final class QualifiedName {
	private final ObjectName name;

	private QualifiedName(ObjectName name) {
		this.name = name;
	}

	/**
	 * Reads the name that follows CALL, EXEC or EXECUTE (or starts the text).
	 */
	static QualifiedName parse(String text) throws Exception {
		return new QualifiedName(NameParser.parse(new SqlTokenizer(text), new ParseOptions()));
	}

	/**
	 * The name as SQL text, its parts quoted where they need it.
	 */
	String getName() {
		SqlWriter writer = SqlWriter.create(new DefaultDialect());
		name.write(writer);
		return writer.getText();
	}
}
