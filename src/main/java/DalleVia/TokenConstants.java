package DalleVia;

import java.util.List;

/**
 * The TDS 5.0 data type sizes and the readers of the tokens that TokenCodec and the cursors share.
 * The parse methods are dispatched by token code.
 */
class TokenConstants {
	/**
	 * Types whose values have no length prefix.
	 */
	static boolean isFixedType(int type) {
		return fixedLength(type) >= 0;
	}

	/**
	 * The size of a fixed type's value, or -1 for a type with a length prefix.
	 */
	static int fixedLength(int type) {
		switch (type) {
		case 31:
			return 0;
		case 48:
		case 50:
		case 64:
			return 1;
		case 52:
		case 65:
			return 2;
		case 49:
		case 51:
		case 56:
		case 58:
		case 59:
		case 66:
		case 122:
			return 4;
		case 60:
		case 61:
		case 62:
		case 67:
		case 127:
		case 191:
			return 8;
		default:
			return -1;
		}
	}

	/**
	 * The types whose length prefix is 4 bytes.
	 */
	static boolean hasLongLength(int type) {
		return type == 34 || type == 35 || type == 36 || type == 174 || type == 175 || type == 225;
	}

	/**
	 * A parameter's data type after its user type: the type code, its length, precision and
	 * scale, and the locale.
	 */
	static ColumnDescriptor readColumnDescriptor(TdsReader reader, long offset) throws TdsIoException {
		int type = reader.readUByte();
		long length = 0;
		if (!isFixedType(type)) {
			length = hasLongLength(type) ? reader.readInt() : reader.readUByte();
		} else {
			length = fixedLength(type);
		}
		short precision = 0;
		short scale = 0;
		if (type == 106 || type == 108) {
			precision = (short) reader.readUByte();
			scale = (short) reader.readUByte();
		} else if (type == 187 || type == 188) {
			scale = (short) reader.readUByte();
		}
		reader.readBytes(reader.readUByte());
		return new ColumnDescriptor(type, length, precision, scale);
	}

	/**
	 * One value of the descriptor's type, decoded as a cursor reads it.
	 */
	static Object readValueFor(TdsReader reader, long offset, ColumnDescriptor descriptor) throws Exception {
		ColumnInfo column = new ColumnInfo(0, 0, descriptor, null, null);
		Object[] value = new Object[1];
		TokenCodec.readRowValues((TdsInput) reader, new ColumnInfo[] { column }, value, offset);
		if (value[0] instanceof Exception) {
			throw (Exception) value[0];
		}
		return value[0];
	}

	/**
	 * Reads the token of the given code (its code byte already read).
	 */
	static Token readToken(TdsInput input, int type, long offset) throws Exception {
		switch (type) {
		case 253:
			return parseDone(input, offset);
		case 254:
			return new DoneInProcToken(254, input.readUShort(), input.readUShort(), input.readInt() & 0xFFFFFFFFL);
		case 255:
			return parseDoneInProc(input, offset);
		case 121:
			return parseReturnStatus(input, offset);
		case 170:
			return parseError(input, offset);
		case 171:
			return parseInfo(input, offset);
		case 101:
			return TokenCodec.parseMsg(input, Charsets.forName(null));
		case 226:
			return parseCapability(input);
		case 237:
			return parseSspi(input);
		case 169:
		case 164:
		case 165:
			// ORDERBY, TABNAME, COLINFO: describe the result; nothing here uses them
			input.readBytes(input.readUShort());
			return new Token(type);
		default:
			throw Messages.createException("The token type {0} is not supported.", type);
		}
	}

	/**
	 * A row format of another TDS dialect (token 129); TDS 5.0 sends 238 or 97 instead.
	 */
	static Token readRowFormat(TdsInput input, long offset, int option, List<RowPacket> packets, boolean wide, boolean longNames, boolean bigTime, boolean unicode, boolean largeIds) throws TdsIoException {
		throw Messages.createException("The token type {0} is not supported.", 129);
	}

	/**
	 * A compute format of another TDS dialect (token 163).
	 */
	static Token readComputeFormat(TdsInput input, long offset, int option) throws TdsIoException {
		throw Messages.createException("The token type {0} is not supported.", 163);
	}

	/** DONE: status, transaction state, count. */
	static Token parseDone(TdsReader reader, long offset) throws TdsIoException {
		return new DoneToken(253, reader.readUShort(), reader.readUShort(), reader.readInt() & 0xFFFFFFFFL);
	}

	/** DONEINPROC (255) has DONE's layout. */
	static Token parseDoneInProc(TdsReader reader, long offset) throws TdsIoException {
		return new DoneInProcToken(255, reader.readUShort(), reader.readUShort(), reader.readInt() & 0xFFFFFFFFL);
	}

	/** RETURNSTATUS: a 4-byte status. */
	static Token parseReturnStatus(TdsReader reader, long offset) throws TdsIoException {
		return new ReturnStatusToken(reader.readInt());
	}

	/** ERROR (170): a server message in the older layout. */
	static Token parseError(TdsReader reader, long offset) throws TdsIoException {
		return parseMessage(reader, 170);
	}

	/** INFO (171): an informational message in the older layout. */
	static Token parseInfo(TdsReader reader, long offset) throws TdsIoException {
		return parseMessage(reader, 171);
	}

	private static Token parseMessage(TdsReader reader, int type) throws TdsIoException {
		int length = reader.readUShort();
		long number = reader.readInt();
		int state = reader.readUByte();
		int severity = reader.readUByte();
		String message = reader.readString(reader.readUShort(), Charsets.forName(null));
		String server = reader.readString(reader.readUByte(), Charsets.forName(null));
		String proc = reader.readString(reader.readUByte(), Charsets.forName(null));
		int line = reader.readUShort();
		return new ErrorToken(type, length, number, state, severity, "", 0, 0, message, server, proc, line);
	}

	/** CAPABILITY (226): the capabilities the server grants. */
	static Token parseCapability(TdsReader reader) throws TdsIoException {
		reader.readBytes(reader.readUShort());
		return new Token(226);
	}

	/** Token 237: a length-prefixed security payload. */
	static Token parseSspi(TdsReader reader) throws TdsIoException {
		reader.readBytes(reader.readUShort());
		return new Token(237);
	}
}
