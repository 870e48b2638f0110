package DalleVia;

/**
 * MSG (101): its length byte, status (1 = parameters follow), message id, and the parameters.
 */
class MessageToken extends Token {
	int number;
	int state;
	int errorClass;
	ParamFormatToken paramFormat;

	MessageToken(int length, int status, int messageId, ParamFormatToken paramFormat) {
		super(101);
		this.number = length;
		this.state = status;
		this.errorClass = messageId;
		this.paramFormat = paramFormat;
	}
}
