package DalleVia;

/**
 * A procedure call, written as EXEC name args: from EXEC or CALL text (with its parsed name), or
 * built from a name and named arguments.
 */
final class ProcedureCall extends SqlNode {
	private final ObjectName target;
	private final String name;
	private final ValueExpression returnStatus;
	private final NodeList<? extends SqlNode> arguments;
	private final ValueExpression tail;
	private final SqlDialect dialect;

	/**
	 * A call of the named procedure (SQL text) with the given arguments.
	 */
	ProcedureCall(String name, NodeList<? extends SqlNode> arguments, SqlDialect dialect) {
		this(null, name, null, arguments, null, dialect);
	}

	/**
	 * A parsed call; returnStatus is the @variable of "EXEC @v = name", tail what the text gives after
	 * the arguments (such as "; select ..."), each or null.
	 */
	ProcedureCall(ObjectName target, ValueExpression returnStatus, NodeList<Argument> arguments, ValueExpression tail) {
		this(target, null, returnStatus, arguments, tail, new DefaultDialect());
	}

	private ProcedureCall(ObjectName target, String name, ValueExpression returnStatus,
			NodeList<? extends SqlNode> arguments, ValueExpression tail, SqlDialect dialect) {
		this.target = target;
		this.name = name;
		this.returnStatus = returnStatus;
		this.arguments = arguments;
		this.tail = tail;
		this.dialect = dialect;
	}

	/**
	 * The parsed procedure name, or null for a call built from a name.
	 */
	ObjectName getTarget() {
		return target;
	}

	@Override
	void write(SqlWriter writer) {
		writer.keyword("EXEC").text(" ");
		if (returnStatus != null) {
			returnStatus.write(writer);
			writer.text(" = ");
		}
		if (target != null) {
			target.write(writer);
		} else {
			writer.text(name);
		}
		if (arguments.size() > 0) {
			writer.text(" ");
			arguments.write(writer);
		}
		if (tail != null) {
			writer.text(tail.startsWith(";") ? "" : " ");
			tail.write(writer);
		}
	}

	@Override
	SqlNode copy() {
		return new ProcedureCall(target, name, returnStatus == null ? null : (ValueExpression) returnStatus.copy(),
				arguments.copy(), tail == null ? null : (ValueExpression) tail.copy(), dialect);
	}

	@Override
	void bind(ParameterList params, DateFormatOptions options) {
		arguments.bind(params, options);
		if (tail != null) {
			tail.bind(params, options);
		}
	}

	@Override
	public String toString() {
		return SqlWriter.text(this, dialect);
	}
}
