package DalleVia;

/**
 * RETURNSTATUS (121): a procedure's return status.
 */
class ReturnStatusToken extends Token {
	int value;

	ReturnStatusToken(int value) {
		super(121);
		this.value = value;
	}
}
