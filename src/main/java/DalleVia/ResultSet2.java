package DalleVia;

import java.util.List;

/**
 * The login reply as the token codec builds it.
 */
class ResultSet2 extends Response {
	ResultSet2(DoneToken status, LoginAckToken loginAck, MessageToken message, List<ErrorToken> errors, List<EnvChangeToken> envChanges) {
		super(status, loginAck, message, errors, envChanges);
	}
}
