package DalleVia;

/**
 * A SQL statement: its text, its type (from the first words of the text) and, when the parser could
 * read it, its tree. A text the parser can't read has no tree and runs as its text.
 */
final class SqlStatement {
	private final String text;
	private final SqlNode root;
	private final StatementType type;

	/**
	 * Why the text has no tree, or null.
	 */
	Exception parseError;

	/**
	 * 1 turns empty string and binary values of the results into null; 0 (the default) keeps them.
	 */
	int nullMode;

	SqlStatement(String text, SqlNode root, StatementType type) {
		this.text = text;
		this.root = root;
		this.type = type;
	}

	/**
	 * The statement of a text, parsed where the parser can; never fails.
	 */
	static SqlStatement create(String text) {
		return parse(text, new DefaultDialect());
	}

	static SqlStatement of(String text) {
		return create(text);
	}

	/**
	 * As create; a text the parser can't read gives a statement without a tree, with parseError set.
	 * The parser reads T-SQL as the session does whatever the dialect, which only writing uses.
	 */
	static SqlStatement parse(String text, SqlDialect dialect) {
		SqlNode root = null;
		Exception error = null;
		try {
			root = SqlParser.parse(text);
		} catch (Exception e) {
			error = e;
		}
		SqlStatement statement = new SqlStatement(text, root, SqlParser.typeOf(text));
		statement.parseError = error;
		return statement;
	}

	SqlNode getRoot() {
		return root;
	}

	SqlNode getTree() {
		return root;
	}

	String getSql() {
		return text;
	}

	String getText() {
		return text;
	}

	StatementType getType() {
		return type;
	}

	StatementType getKind() {
		return type;
	}

	/**
	 * The tree of a SELECT, or null.
	 */
	QueryExpression getSelect() {
		return root instanceof QueryExpression ? (QueryExpression) root : null;
	}

	/**
	 * The tree of an EXEC or CALL, or null.
	 */
	ProcedureCall getCallTarget() {
		return root instanceof ProcedureCall ? (ProcedureCall) root : null;
	}

	int getNullMode() {
		return nullMode;
	}

	/**
	 * A copy whose tree can be changed without changing this statement's.
	 */
	@Override
	public SqlStatement clone() {
		SqlStatement copy = new SqlStatement(text, root == null ? null : root.copy(), type);
		copy.parseError = parseError;
		copy.nullMode = nullMode;
		return copy;
	}
}
