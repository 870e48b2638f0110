package DalleVia;

/**
 * Base of the login handlers: the session they talk over, its protocol context and settings.
 */
abstract class ProtocolHandler {
	protected final Session session;
	protected final ProtocolContext protocolContext;
	protected ConnectionInfo settings;
	protected LoginState state = LoginState.INITIAL;

	protected ProtocolHandler(Session session, ProtocolContext protocolContext) {
		this.session = session;
		this.protocolContext = protocolContext;
	}

	abstract void login() throws Exception;

	abstract void postLogin() throws Exception;
}
