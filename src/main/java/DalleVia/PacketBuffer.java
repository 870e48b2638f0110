package DalleVia;

import java.io.ByteArrayOutputStream;

/**
 * The session's packet buffer: it collects the packets of each reply, knows the packet size
 * requests are cut to (the size the server set at login, within maxBufferSize) and the charset
 * text is converted with.
 */
class PacketBuffer implements ProtocolContext {
	private final ByteArrayOutputStream buffer;
	private final int maxBufferSize;
	private final SybaseConnection2 connection;
	private String charset;

	PacketBuffer(int initialSize, int maxBufferSize, SybaseConnection2 connection) {
		this.buffer = new ByteArrayOutputStream(initialSize);
		this.maxBufferSize = maxBufferSize;
		this.connection = connection;
	}

	ByteArrayOutputStream getBuffer() {
		return buffer;
	}

	int getPacketSize() {
		int negotiated = connection.connectionInfo.packetSize > 0 ? connection.connectionInfo.packetSize : 512;
		return Math.min(negotiated, Math.max(512, maxBufferSize));
	}

	void setCharset(String charset) {
		this.charset = charset;
	}

	String getCharset() {
		return charset;
	}
}
