package DalleVia;

/**
 * The TLS versions of the SSLEnabledProtocols mask. Each version has two bits (server and client)
 * and either one enables it, so the default 16320 (0x3FC0) enables TLS 1.0 to 1.3.
 */
final class TlsProtocols {
	/** The mask bits of each version, in the order of names. */
	static final int[] flags = { 0xC0, 0x300, 0xC00, 0x3000 };

	/** The versions as the runtime names them. */
	static final String[] names = { "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };

	private TlsProtocols() {
	}
}
