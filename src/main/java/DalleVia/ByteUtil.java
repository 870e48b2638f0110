package DalleVia;

import java.nio.charset.Charset;

/**
 * Unsigned big-endian numbers and text out of byte arrays.
 */
final class ByteUtil {
	private ByteUtil() {
	}

	static long readUInt32(byte[] bytes, int offset) {
		return ((long) (bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
	}

	static int readUInt16(byte[] bytes, int offset) {
		return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
	}

	static String decodeString(byte[] bytes, int offset, int length, Charset charset) {
		return ByteDecoder.decode(bytes, offset, length, charset);
	}
}
