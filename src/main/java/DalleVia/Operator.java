package DalleVia;

/**
 * A comparison operator and its symbol.
 */
enum Operator {
	EQUAL("=");

	final String symbol;

	Operator(String symbol) {
		this.symbol = symbol;
	}
}
