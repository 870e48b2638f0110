package DalleVia;

import java.nio.charset.Charset;

/**
 * Reads text and numbers out of byte arrays.
 */
final class ByteDecoder {
	private ByteDecoder() {
	}

	static String decode(byte[] bytes, int offset, int length, Charset charset) {
		return new String(bytes, offset, length, charset);
	}

	/**
	 * A big-endian 16-bit value.
	 */
	static int readShort(byte[] bytes, int offset) {
		return (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
	}
}
