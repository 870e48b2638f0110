package DalleVia;

import java.nio.charset.Charset;

/**
 * The TDS session over a channel: requests go out in packets of the buffer's size, and each
 * reply is read whole before its tokens are, so a cursor left open never holds the session. Text
 * is written in the session's charset.
 */
class TdsStream extends Session {
	/** Packet type of a normal request (language, RPC, logout). */
	static final short NORMAL = 0x0F;

	private final TdsChannel channel;
	private final PacketBuffer buffer;
	private final MetaDataOptions options;
	private Charset charset;

	TdsStream(TdsChannel channel, PacketBuffer buffer, MetaDataOptions options, String charset) throws TdsIoException {
		this.channel = channel;
		this.buffer = buffer;
		this.options = options;
		setCharset(charset);
	}

	/**
	 * Sets the charset of the session's text, for requests and for the cursors' decoding.
	 */
	void setCharset(String charset) throws TdsIoException {
		try {
			this.charset = Charsets.forName(charset);
		} catch (RuntimeException e) {
			throw new TdsIoException("The character set '" + charset + "' is not known.");
		}
		options.charsetName = charset;
	}

	Charset getCharset() {
		return charset;
	}

	@Override
	synchronized BufferedTdsInput exchange(byte[] message, short packetType) throws TdsIoException {
		channel.send(message, packetType, buffer.getPacketSize());
		return new BufferedTdsInput(channel.receive(buffer.getBuffer()));
	}
}
