package DalleVia;

/**
 * MSG (101): its length byte, status (1 = parameters follow), message id, and the parameters.
 */
class MessageToken extends Token {
	int length;
	int status;
	int messageId;
	ParamFormatToken paramFormat;

	MessageToken(int length, int status, int messageId, ParamFormatToken paramFormat) {
		super(101);
		this.length = length;
		this.status = status;
		this.messageId = messageId;
		this.paramFormat = paramFormat;
	}
}
