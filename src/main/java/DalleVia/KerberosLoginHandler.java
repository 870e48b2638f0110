package DalleVia;

/**
 * Login with a Kerberos ticket.
 */
final class KerberosLoginHandler extends AbstractLoginHandler {
	private final KerberosContext kerberos;

	KerberosLoginHandler(KerberosContext kerberos, Session session, ProtocolContext protocolContext, ConnectionInfo config, int mode) {
		super(session, protocolContext, config, mode);
		this.kerberos = kerberos;
	}

	@Override
	Response sendLoginPacket(ConnectionInfo info, Session session) throws Exception {
		throw Messages.createException("Kerberos login is not available in this build.");
	}
}
