package DalleVia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The socket to the server and the TDS packets on it. Each packet has an 8-byte header: type,
 * status (0x01 on the last packet of a message), length including the header, channel, packet
 * number and window.
 */
class TdsChannel {
	private static final int HEADER = 8;

	private Socket socket;
	private InputStream in;
	private OutputStream out;

	// TLS settings, applied when the socket opens
	private int keyStoreType;
	private String keyStoreFile;
	private String keyStorePassword;
	private String keyPassword;
	private String sslProtocol;
	private String cipherSuites;
	private String hostName;
	private String sslMode;

	void setKeyStore(int type, String file, String password, String keyPassword) {
		this.keyStoreType = type;
		this.keyStoreFile = file;
		this.keyStorePassword = password;
		this.keyPassword = keyPassword;
	}

	void setSslProtocol(String protocol) {
		this.sslProtocol = protocol;
	}

	void setCipherSuites(String cipherSuites) {
		this.cipherSuites = cipherSuites;
	}

	void setHostName(String hostName) {
		this.hostName = hostName;
	}

	void setSslMode(String mode) {
		this.sslMode = mode;
	}

	/**
	 * Opens the socket, waiting at most timeoutSeconds to connect and for each reply (0 waits
	 * without limit).
	 */
	void open(String host, int port, int timeoutSeconds) throws TdsIoException {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), timeoutSeconds * 1000);
			s.setSoTimeout(timeoutSeconds * 1000);
			s.setTcpNoDelay(true);
			socket = s;
			in = s.getInputStream();
			out = s.getOutputStream();
		} catch (IOException e) {
			throw new TdsIoException("Could not connect to " + host + ":" + port + ": " + ExceptionText.messageOf(e), "08001", 0, e);
		}
	}

	boolean isOpen() {
		return socket != null && !socket.isClosed();
	}

	/**
	 * Sends one message, split into packets of at most packetSize bytes.
	 */
	void send(byte[] message, int packetType, int packetSize) throws TdsIoException {
		try {
			int chunk = packetSize - HEADER;
			int offset = 0;
			int number = 1;
			do {
				int length = Math.min(chunk, message.length - offset);
				boolean last = offset + length >= message.length;
				int total = length + HEADER;
				out.write(new byte[] { (byte) packetType, (byte) (last ? 1 : 0), (byte) (total >>> 8), (byte) total, 0, 0, (byte) number++, 0 });
				out.write(message, offset, length);
				offset += length;
			} while (offset < message.length);
			out.flush();
		} catch (IOException e) {
			throw new TdsIoException("Could not send to the server: " + ExceptionText.messageOf(e), "08S01", 0, e);
		}
	}

	/**
	 * Reads packets until the last one of a message and returns the message's bytes.
	 */
	byte[] receive(ByteArrayOutputStream buffer) throws TdsIoException {
		try {
			DataInputStream data = new DataInputStream(in);
			byte[] header = new byte[HEADER];
			buffer.reset();
			while (true) {
				data.readFully(header);
				int length = ((header[2] & 0xFF) << 8) | (header[3] & 0xFF);
				if (length < HEADER) {
					throw new IOException("a packet of " + length + " bytes");
				}
				byte[] body = new byte[length - HEADER];
				data.readFully(body);
				buffer.write(body, 0, body.length);
				if ((header[1] & 0x01) != 0) {
					return buffer.toByteArray();
				}
			}
		} catch (IOException e) {
			throw new TdsIoException("Could not read the server's reply: " + ExceptionText.messageOf(e), "08S01", 0, e);
		}
	}

	void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// the socket is gone either way
		}
	}
}
