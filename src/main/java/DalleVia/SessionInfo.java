package DalleVia;

/**
 * The session as the streaming cursor names it.
 */
class SessionInfo extends TdsSession {
	SessionInfo(ConnectionInfo connectionInfo) {
		super(connectionInfo);
	}
}
