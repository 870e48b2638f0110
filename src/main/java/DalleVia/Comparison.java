package DalleVia;

/**
 * left op [ALL|ANY|SOME] right.
 */
final class Comparison extends SqlNode {
	private final SqlNode left;
	private final Operator operator;
	private final String quantifier;
	private final SqlNode right;

	Comparison(SqlNode left, Operator operator, String quantifier, SqlNode right) {
		this.left = left;
		this.operator = operator;
		this.quantifier = quantifier;
		this.right = right;
	}

	@Override
	void write(SqlWriter writer) {
		left.write(writer);
		writer.text(" " + operator.symbol + " ");
		if (quantifier != null) {
			writer.keyword(quantifier).text(" ");
		}
		right.write(writer);
	}

	@Override
	SqlNode copy() {
		return new Comparison(left.copy(), operator, quantifier, right.copy());
	}

	@Override
	void bind(ParameterList params, DateFormatOptions options) {
		left.bind(params, options);
		right.bind(params, options);
	}
}
