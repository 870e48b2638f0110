package DalleVia;

/**
 * A server message: an EED (229), or an ERROR (170) / INFO (171). Severity above 10 is an error;
 * 10 and below is information.
 */
class ErrorToken extends ExtendedErrorToken {
	int length;
	long number;
	int state;
	int severity;
	String sqlState;
	int status;
	int tranState;
	String message;
	String serverName;
	String procName;
	int lineNumber;
	String loginName;

	/**
	 * The arguments come in wire order.
	 */
	ErrorToken(int length, long number, int state, int severity, String sqlState, int status, int tranState, String message, String serverName, String procName, int lineNumber) {
		this(229, length, number, state, severity, sqlState, status, tranState, message, serverName, procName, lineNumber);
	}

	ErrorToken(int type, int length, long number, int state, int severity, String sqlState, int status, int tranState, String message, String serverName, String procName, int lineNumber) {
		super(type);
		this.length = length;
		this.number = number;
		this.state = state;
		this.severity = severity;
		this.sqlState = sqlState;
		this.status = status;
		this.tranState = tranState;
		this.message = message;
		this.serverName = serverName;
		this.procName = procName;
		this.lineNumber = lineNumber;
	}

	boolean isError() {
		return severity > 10;
	}
}
