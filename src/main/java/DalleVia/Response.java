package DalleVia;

import java.util.List;

/**
 * The server's reply to a login message: the last DONE, LOGINACK and MSG, and every error and
 * environment change in arrival order.
 */
class Response {
	final DoneToken status;
	final LoginAckToken loginAck;
	final MessageToken message;
	final List<ErrorToken> errors;
	final List<EnvChangeToken> envChanges;

	Response(DoneToken status, LoginAckToken loginAck, MessageToken message, List<ErrorToken> errors, List<EnvChangeToken> envChanges) {
		this.status = status;
		this.loginAck = loginAck;
		this.message = message;
		this.errors = errors;
		this.envChanges = envChanges;
	}
}
