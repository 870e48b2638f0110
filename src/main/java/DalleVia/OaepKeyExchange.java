/*
 * Logs in through the session's exchange call. When password encryption is enabled, a second round
 * sends the password encrypted with OAEP under a public key taken from the server's reply.
 * writeOaepHeaders refills the same writer with two message tokens, and one shared OAEP helper is
 * reused across logins.
 */
package DalleVia;

import java.util.ArrayList;

final class OaepKeyExchange extends AbstractLoginHandler {
	/**
	 * Shared by every instance and built lazily; writeOaepHeaders holds the class lock while it sets
	 * the key and input, so concurrent logins take turns.
	 */
	private static OaepParams oaep;

	public OaepKeyExchange(final Session session, final ProtocolContext protocolContext,
			final ConnectionInfo connectionOptions, final int mode) {
		super(session, protocolContext, connectionOptions, mode);
	}

	@Override
	LoginReply sendLoginPacket(final ConnectionInfo connectionOptions, final Session context)
			throws Exception {
		RequestBuffer writer = new RequestBuffer();

		// With encryption on, the password field is sent empty and 32 is passed where the plain
		// path passes 0, so the real password travels only in the second round.
		if (settings.encryptPassword) {
			TokenCodec.writeLoginPacket(
					writer,
					connectionOptions.hostName,
					connectionOptions.user,
					"",
					"Acme",
					"Acme",
					settings.server,
					"Acme",
					connectionOptions.language,
					buildLoginPacket(),
					32,
					settings.charset,
					settings.maxTdsPacketSize);
		} else {
			TokenCodec.writeLoginPacket(
					writer,
					connectionOptions.hostName,
					connectionOptions.user,
					connectionOptions.password,
					"Acme",
					"Acme",
					settings.server,
					"Acme",
					connectionOptions.language,
					buildLoginPacket(),
					0, settings.charset, settings.maxTdsPacketSize);
		}

		LoginReply reply = TokenCodec.parseTokens(
				context.exchange(writer.toByteArray(), (short) 0x02),
				settings.tokenOptions,
				Charsets.forName(settings.charset));

		// Only the low four bits of the status are tested, so a status of 0x17 masks to 7 and
		// starts the second round; a missing message token leaves the first reply as the result.
		if (((reply.loginAck.status & 0xf) == 7) && (settings.encryptPassword)) {
			if (reply.message != null) {
				// Clearing drops the login packet, so the second exchange carries only the
				// encrypted-password tokens.
				writer.clear();

				// The second parameter of the reply's message token supplies the raw public key
				// bytes.
				writeOaepHeaders(writer, connectionOptions.password, ((ParamValue) reply.message.paramFormat.params.get(1)).rawValue, settings.charset);

				reply = TokenCodec.parseTokens(
						context.exchange(writer.toByteArray(), (short) 0x02),
						settings.tokenOptions,
						Charsets.forName(settings.charset));
			}
		}

		return reply;
	}

	// Writes the messages that carry the OAEP-encrypted password.
	private static synchronized void writeOaepHeaders(final RequestBuffer writer, final String password, final byte[] serverPublicKey,
	final String tdsCharset)
			throws Exception {
		// Hash and MGF1 settings are applied only when the helper is first created; later calls
		// replace just the key and input.
		if (oaep == null) {
			oaep = new OaepParams();
			oaep.setEncodeOutput(false);
			oaep.setUseOaep(true);
			oaep.setHashAlgorithm("SHA1");
			oaep.config("MGF1HashAlgorithm=SHA1");
		}

		oaep.setPublicKey(serverPublicKey);
		oaep.setInput(password);
		oaep.encrypt();

		byte[] encryptedPassword = oaep.getOutput();

		ArrayList<ParamValue> params = new ArrayList<ParamValue>();

		params.add(new ParamValue(
				null,
				1,
				0L,
				0x25,
				255,
				0,
				0,
				null,
				null,
				encryptedPassword));

		TokenCodec.writeMessageHeader(writer, new MessageToken(
				3,
				1,
				15,
				new ParamFormatToken(
						11,
						params.size(),
						params)),
				tdsCharset);

		params.clear();

		ParamValue emptyEntry = new ParamValue(
				null,
				32,
				0L,
				0x27,
				255,
				0,
				0,
				null,
				null,
				null);

		ParamValue encryptedEntry = new ParamValue(
				null,
				1,
				0L,
				0x25,
				255,
				0,
				0,
				null,
				null,
				encryptedPassword);

		// The empty entry goes first, so the encrypted password sits second in this token.
		params.add(emptyEntry);
		params.add(encryptedEntry);

		TokenCodec.writeMessageHeader(writer, new MessageToken(
				3,
				1,
				3,
				new ParamFormatToken(
						20,
						params.size(),
						params)),
				tdsCharset);
	}
}
