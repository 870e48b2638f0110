package DalleVia;

import java.util.List;

/**
 * The login reply as the token codec builds it.
 */
class LoginReply extends Response {
	LoginReply(DoneToken status, LoginAckToken loginAck, MessageToken message, List<ErrorToken> errors, List<EnvChangeToken> envChanges) {
		super(status, loginAck, message, errors, envChanges);
	}
}
