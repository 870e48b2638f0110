package DalleVia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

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
	private String serverCert;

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
	 * The server certificates accepted: "*" any, a PEM certificate only that one, blank those the
	 * runtime's trust store trusts.
	 */
	void setServerCert(String cert) {
		this.serverCert = cert;
	}

	/**
	 * Opens the socket, waiting at most timeoutSeconds to connect and for each reply (0 waits
	 * without limit). With an SSL mode set, the session runs over TLS from the first byte.
	 */
	void open(String host, int port, int timeoutSeconds) throws TdsIoException {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), timeoutSeconds * 1000);
			s.setSoTimeout(timeoutSeconds * 1000);
			s.setTcpNoDelay(true);
			socket = s;
			if (sslMode != null) {
				socket = s = startTls(s, port);
			}
			in = s.getInputStream();
			out = s.getOutputStream();
		} catch (IOException | GeneralSecurityException | PropertyException e) {
			throw new TdsIoException("Could not connect to " + host + ":" + port + ": " + ExceptionText.messageOf(e), "08001", 0, e);
		}
	}

	/**
	 * Layers TLS over the connected socket and shakes hands, with the protocols of the
	 * SSLEnabledProtocols mask, the cipher suites, the client key store if one is set and the
	 * server certificates setServerCert accepts.
	 */
	private Socket startTls(Socket plain, int port) throws IOException, GeneralSecurityException {
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers(), trustManagers(), null);
		TlsSocketFactory factory = new TlsSocketFactory(cipherSuites, StringUtil.toInt(sslProtocol, 0), context.getSocketFactory());
		SSLSocket tls = (SSLSocket) factory.createSocket(plain, hostName, port, true);
		tls.startHandshake();
		return tls;
	}

	/**
	 * The client key store's keys; none without a key store. Only key store files the runtime
	 * reads are taken: PFXFILE (PKCS#12) and JKSFILE.
	 */
	private KeyManager[] keyManagers() throws IOException, GeneralSecurityException {
		if (keyStoreFile == null) {
			return null;
		}
		String type = keyStoreType == StringUtil.toCertStoreType("PFXFILE") ? "PKCS12" : keyStoreType == StringUtil.toCertStoreType("JKSFILE") ? "JKS" : null;
		if (type == null) {
			throw new KeyStoreException("SSLClientCertType must be PFXFILE or JKSFILE for a client certificate");
		}
		KeyStore store = KeyStore.getInstance(type);
		try (InputStream file = new FileInputStream(keyStoreFile)) {
			store.load(file, keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, keyPassword == null ? new char[0] : keyPassword.toCharArray());
		return keys.getKeyManagers();
	}

	/**
	 * The trust of setServerCert; null (the runtime's trust store) when it is blank.
	 */
	private TrustManager[] trustManagers() throws CertificateException {
		if (StringUtil.isBlank(serverCert)) {
			return null;
		}
		X509Certificate accepted = null;
		if (!serverCert.trim().equals("*")) {
			try {
				accepted = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(serverCert.trim().getBytes(StandardCharsets.US_ASCII)));
			} catch (CertificateException e) {
				throw new CertificateException("SSLServerCert is neither * nor a PEM certificate", e);
			}
		}
		X509Certificate only = accepted;
		return new TrustManager[] { new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				throw new CertificateException("no client is trusted");
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (only != null && !only.equals(chain[0])) {
					throw new CertificateException("The server's certificate is not the one SSLServerCert accepts");
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		} };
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
