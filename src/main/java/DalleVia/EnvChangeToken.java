/*
 * Holds one environment change the server sent; both values arrive as strings but are kept in
 * Object fields.
 */
package DalleVia;

/**
 * ENVCHANGE (227): changeType 1 database, 2 language, 3 charset, 4 packet size.
 */
class EnvChangeToken extends Token {
	int length;
	int changeType;
	Object newValue;
	Object oldValue;

	EnvChangeToken(int length, int changeType, String newValue, String oldValue) {
		super(227);
		this.length = length;
		this.changeType = changeType;
		this.newValue = newValue;
		this.oldValue = oldValue;
	}
}
