package DalleVia;

/**
 * RETURNVALUE (172): one output value of a procedure, with its format and decoded value.
 */
class ReturnValueToken extends Token {
	String name;
	int length;
	byte status;
	int userType;
	short ordinal;
	ColumnDescriptor descriptor;
	String[] nameParts;
	Object value;

	ReturnValueToken(String name, int length, byte status, int userType, short ordinal, ColumnDescriptor descriptor, String[] nameParts, Object value) {
		super(172);
		this.name = name;
		this.length = length;
		this.status = status;
		this.userType = userType;
		this.ordinal = ordinal;
		this.descriptor = descriptor;
		this.nameParts = nameParts;
		this.value = value;
	}
}
