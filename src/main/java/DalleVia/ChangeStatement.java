package DalleVia;

/**
 * INSERT [INTO], UPDATE or DELETE [FROM] with its target table; the rest of the statement is kept
 * as written.
 */
final class ChangeStatement extends SqlNode {
	private final StatementType type;
	private final String preposition;
	private final ObjectName target;
	private final ValueExpression rest;

	ChangeStatement(StatementType type, String preposition, ObjectName target, ValueExpression rest) {
		this.type = type;
		this.preposition = preposition;
		this.target = target;
		this.rest = rest;
	}

	ObjectName getTarget() {
		return target;
	}

	@Override
	void write(SqlWriter writer) {
		writer.keyword(type.name()).text(" ");
		if (preposition != null) {
			writer.keyword(preposition).text(" ");
		}
		target.write(writer);
		if (rest != null) {
			writer.text(" ");
			rest.write(writer);
		}
	}

	@Override
	SqlNode copy() {
		return new ChangeStatement(type, preposition, target, rest == null ? null : (ValueExpression) rest.copy());
	}

	@Override
	void bind(ParameterList params, DateFormatOptions options) {
		if (rest != null) {
			rest.bind(params, options);
		}
	}
}
