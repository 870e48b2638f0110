package DalleVia;

/**
 * The first table of a FROM clause: a table, or a function with arguments such as
 * NativeQuery('...'), followed by what the text gives after it (alias, hints) as written.
 */
final class TableSource extends SqlNode {
	private final ObjectName name;
	private final NodeList<Argument> arguments;
	private final ValueExpression tail;

	TableSource(ObjectName name, NodeList<Argument> arguments, ValueExpression tail) {
		this.name = name;
		this.arguments = arguments;
		this.tail = tail;
	}

	String getCatalog() {
		return name.getCatalog();
	}

	String getSchema() {
		return name.getSchema();
	}

	String getName() {
		return name.getName();
	}

	boolean isFunction() {
		return arguments != null;
	}

	/**
	 * The arguments of a function, or null for a table.
	 */
	NodeList<Argument> getArguments() {
		return arguments;
	}

	@Override
	void write(SqlWriter writer) {
		name.write(writer);
		if (arguments != null) {
			writer.text("(");
			arguments.write(writer);
			writer.text(")");
		}
		if (tail != null) {
			writer.text(" ");
			tail.write(writer);
		}
	}

	@Override
	SqlNode copy() {
		return new TableSource(name, arguments == null ? null : arguments.copy(),
				tail == null ? null : (ValueExpression) tail.copy());
	}

	@Override
	void bind(ParameterList params, DateFormatOptions options) {
		if (arguments != null) {
			arguments.bind(params, options);
		}
		if (tail != null) {
			tail.bind(params, options);
		}
	}
}
