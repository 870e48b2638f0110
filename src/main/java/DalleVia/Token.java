package DalleVia;

/**
 * One token of a TDS message; type is its token code.
 */
public class Token {
	public int type;

	Token(int type) {
		this.type = type;
	}
}
