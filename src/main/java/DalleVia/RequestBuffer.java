package DalleVia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Collects the bytes of a request. Numbers are written big-endian, the byte order the login
 * record declares.
 */
class RequestBuffer {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	void writeByte(int value) {
		out.write(value);
	}

	void writeShort(int value) {
		out.write(value >>> 8);
		out.write(value);
	}

	void writeInt(int value) {
		writeShort(value >>> 16);
		writeShort(value);
	}

	void writeLong(long value) {
		writeInt((int) (value >>> 32));
		writeInt((int) value);
	}

	void writeBytes(byte[] bytes) {
		out.write(bytes, 0, bytes.length);
	}

	void writeBytes(byte[] bytes, int offset, int length) {
		out.write(bytes, offset, length);
	}

	byte[] toByteArray() {
		return out.toByteArray();
	}

	void clear() {
		out.reset();
	}

	/**
	 * The text in the charset; null gives no bytes.
	 */
	static byte[] encodeString(String value, Charset charset) {
		return value == null ? new byte[0] : value.getBytes(charset);
	}
}
