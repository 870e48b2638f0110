package DalleVia;

/**
 * A node of a parsed statement tree. Each node writes itself back as T-SQL through a SqlWriter.
 */
abstract class SqlNode {
	abstract void write(SqlWriter writer);

	/**
	 * A copy that can be changed without changing this node.
	 */
	abstract SqlNode copy();

	/**
	 * Binds the ? markers below this node to the parameters of the same ordinal in the text.
	 */
	void bind(ParameterList params, DateFormatOptions options) {
	}

	/**
	 * The node as T-SQL of the default dialect.
	 */
	@Override
	public String toString() {
		return SqlWriter.text(this, new DefaultDialect());
	}
}
