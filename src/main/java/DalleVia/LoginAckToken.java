package DalleVia;

/**
 * LOGINACK (173): status 5 accepted, 6 refused, 7 negotiate; the TDS version and the server's
 * program name and version (serverVersion[0] is the major version).
 */
class LoginAckToken extends Token {
	byte status;
	long tdsVersion;
	String progName;
	int[] serverVersion;

	LoginAckToken(byte status, long tdsVersion, String progName, int[] serverVersion) {
		super(173);
		this.status = status;
		this.tdsVersion = tdsVersion;
		this.progName = progName;
		this.serverVersion = serverVersion;
	}
}
