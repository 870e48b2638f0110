package DalleVia;

import java.util.ArrayList;

/**
 * Login with a Kerberos ticket. The login record asks for a security session (lseclogin 0x10) and
 * carries no password; the GSS-API tokens of KerberosContext travel in MSG SEC_OPAQUE messages
 * with one LONGBINARY parameter, the first right behind the login record, until the server's
 * LOGINACK.
 */
final class KerberosLoginHandler extends AbstractLoginHandler {
	/** lseclogin bit of a security-session login. */
	private static final int SECURITY_SESSION = 0x10;
	/** MSG id of an opaque security token. */
	private static final int SEC_OPAQUE = 11;

	private final KerberosContext kerberos;

	KerberosLoginHandler(KerberosContext kerberos, Session session, ProtocolContext protocolContext, ConnectionInfo config, int mode) {
		super(session, protocolContext, config, mode);
		this.kerberos = kerberos;
	}

	@Override
	Response sendLoginPacket(ConnectionInfo info, Session session) throws Exception {
		try {
			byte[] token = kerberos.initialToken();
			// Without a User setting, the login name is the principal's.
			if (StringUtil.isBlank(info.user))
				info.user = kerberos.userName();
			RequestBuffer writer = new RequestBuffer();
			TokenCodec.writeLoginPacket(writer, info.hostName, info.user, "", "Acme", "Acme", settings.server, "Acme",
					info.language, buildLoginPacket(), SECURITY_SESSION, settings.charset, settings.maxTdsPacketSize);
			writeToken(writer, token);
			Response reply = exchange(session, writer);
			// LOGINACK 7 (negotiate) with a token asks for the next token of the context.
			while (status(reply) == 7 && reply.message != null) {
				writer.clear();
				writeToken(writer, kerberos.next(tokenOf(reply)));
				reply = exchange(session, writer);
			}
			// On success the server's last token (its mutual authentication) completes the context.
			if (status(reply) == 5 && !kerberos.isEstablished()) {
				if (reply.message != null)
					kerberos.next(tokenOf(reply));
				if (!kerberos.isEstablished())
					throw Messages.createException("Failed to login '{0}', {1}", info.user, "the server did not complete the Kerberos authentication.");
			}
			return reply;
		} finally {
			kerberos.dispose();
		}
	}

	private Response exchange(Session session, RequestBuffer writer) throws Exception {
		return TokenCodec.parseTokens(session.exchange(writer.toByteArray(), (short) 0x02), settings.tokenOptions,
				Charsets.forName(settings.charset));
	}

	private static int status(Response reply) {
		return reply.loginAck == null ? -1 : reply.loginAck.status & 0x0F;
	}

	private static byte[] tokenOf(Response reply) {
		return ((ParamValue) reply.message.paramFormat.params.get(0)).rawValue;
	}

	/**
	 * Writes MSG SEC_OPAQUE with one LONGBINARY parameter holding the token.
	 */
	private void writeToken(RequestBuffer writer, byte[] token) throws Exception {
		ArrayList<ParamValue> params = new ArrayList<ParamValue>();
		params.add(new ParamValue(null, 0, 0L, 225, token == null ? 0 : token.length, 0, 0, null, null, token));
		TokenCodec.writeMessageHeader(writer, new MessageToken(3, 1, SEC_OPAQUE, new ParamFormatToken(0, params.size(), params)),
				settings.charset);
	}
}
