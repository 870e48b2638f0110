/*
 * Reads big-endian numbers, bytes and strings from a reply held in memory, moving a shared
 * position forward. Each reader first checks through need that enough bytes remain, so a short
 * reply fails with TdsIoException instead of reading past the array.
 */
package DalleVia;

import java.nio.charset.Charset;

/**
 * Reads a TDS message from memory. Numbers are big-endian.
 */
class TdsReader {
	protected byte[] data;
	/**
	 * Index of the next unread byte; subclasses read and move it directly.
	 */
	protected int position;

	TdsReader(byte[] data) {
		this.data = data;
	}

	boolean hasMore() {
		return position < data.length;
	}

	private void need(int n) throws TdsIoException {
		// A negative length, such as a corrupt length read from the reply, is refused as well as
		// one running past the end.
		if (n < 0 || position + n > data.length) {
			throw new TdsIoException("The server's reply ended in the middle of a token.");
		}
	}

	int readUByte() throws TdsIoException {
		need(1);
		return data[position++] & 0xFF;
	}

	int readUShort() throws TdsIoException {
		need(2);
		// Bytes 0x01 0x02 give 258.
		int v = ((data[position] & 0xFF) << 8) | (data[position + 1] & 0xFF);
		position += 2;
		return v;
	}

	int readInt() throws TdsIoException {
		need(4);
		int v = ((data[position] & 0xFF) << 24) | ((data[position + 1] & 0xFF) << 16) | ((data[position + 2] & 0xFF) << 8) | (data[position + 3] & 0xFF);
		position += 4;
		return v;
	}

	long readLong() throws TdsIoException {
		// The low half is masked so its sign bit doesn't fill the high half: high 1 and low -1
		// give 0x00000001FFFFFFFF.
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	byte[] readBytes(int length) throws TdsIoException {
		need(length);
		byte[] b = new byte[length];
		System.arraycopy(data, position, b, 0, length);
		position += length;
		return b;
	}

	String readString(int length, Charset charset) throws TdsIoException {
		need(length);
		// length counts bytes, not characters.
		String s = new String(data, position, length, charset);
		position += length;
		return s;
	}
}
