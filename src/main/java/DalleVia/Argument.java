package DalleVia;

/**
 * One argument of a function or procedure call, as written.
 */
final class Argument extends SqlNode {
	private final ValueExpression value;

	Argument(ValueExpression value) {
		this.value = value;
	}

	ValueExpression getValue() {
		return value;
	}

	@Override
	void write(SqlWriter writer) {
		value.write(writer);
	}

	@Override
	SqlNode copy() {
		return new Argument((ValueExpression) value.copy());
	}

	@Override
	void bind(ParameterList params, DateFormatOptions options) {
		value.bind(params, options);
	}
}
