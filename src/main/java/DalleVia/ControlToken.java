package DalleVia;

/**
 * CONTROL (174): the format strings of the columns of a result.
 */
class ControlToken extends Token {
	int length;
	String[] names;

	ControlToken(int length, String[] names) {
		super(174);
		this.length = length;
		this.names = names;
	}
}
