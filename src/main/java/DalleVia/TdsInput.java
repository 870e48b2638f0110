package DalleVia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

/**
 * A server reply read token by token. The typed readers decode one value of a TDS 5.0 data type,
 * each named in TokenCodec.readValue's switch by the type code it serves. Character, binary and
 * date/time values are returned as their raw bytes, with the column's offset and end set, and the
 * cursors decode them when they are read. Variable-length values with a length of 0 are NULL.
 * Data types of other TDS dialects are refused.
 */
class TdsInput extends TdsReader {
	private static final LocalDate BASE_DATE = LocalDate.of(1900, 1, 1);
	private static final LocalDateTime BIG_BASE = LocalDateTime.of(0, 1, 1, 0, 0);

	TdsInput(byte[] data) {
		super(data);
	}

	int peekTokenType() {
		return hasMore() ? data[position] & 0xFF : -1;
	}

	int readTokenType() throws TdsIoException {
		return readUByte();
	}

	void skipRemaining() {
		position = data.length;
	}

	private TdsIoException unsupported(String what) {
		return new TdsIoException("The data type " + what + " is not part of TDS 5.0 and can't be read.");
	}

	private byte[] raw(int length, ColumnInfo column) throws TdsIoException {
		byte[] b = readBytes(length);
		if (column != null) {
			column.setBounds(length);
		}
		return b;
	}

	/** A value with a 1-byte length; 0 is NULL. */
	private byte[] shortRaw(ColumnInfo column) throws TdsIoException {
		int length = readUByte();
		return length == 0 ? null : raw(length, column);
	}

	private long signed(byte[] b) {
		long v = b[0];
		for (int i = 1; i < b.length; i++) {
			v = (v << 8) | (b[i] & 0xFF);
		}
		return v;
	}

	private BigDecimal money(int length) throws TdsIoException {
		long v = length == 8 ? ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL) : readInt();
		return BigDecimal.valueOf(v, 4);
	}

	// 31 void
	Object readFixedValue(long offset) {
		return null;
	}

	// 34 image: the length and the bytes after the text pointer
	Object readImage(long offset) throws TdsIoException {
		return readBytes(readInt());
	}

	// 35 text
	Object readText(long offset, ColumnInfo column) throws TdsIoException {
		return raw(readInt(), column);
	}

	// 37 varbinary
	Object readVarBinary(long offset) throws TdsIoException {
		return shortRaw(null);
	}

	// 38 intN (and 68 uintN): 1, 2, 4 or 8 bytes
	Object readIntN(long offset) throws TdsIoException {
		int length = readUByte();
		switch (length) {
		case 0:
			return null;
		case 1:
			return Short.valueOf((short) readUByte());
		case 2:
			return Short.valueOf((short) readUShort());
		case 4:
			return Integer.valueOf(readInt());
		case 8:
			return Long.valueOf(readLong());
		default:
			throw new TdsIoException("An integer value of " + length + " bytes can't be read.");
		}
	}

	// 39 varchar
	Object readVarChar(ColumnInfo column, long offset) throws TdsIoException {
		return shortRaw(column);
	}

	// 40 (another dialect's date); 123 dateN
	Object readDateN(ColumnInfo column) throws TdsIoException {
		if (column.descriptor.type != 123) {
			throw unsupported(String.valueOf(column.descriptor.type));
		}
		return shortRaw(column);
	}

	// 41 (another dialect's time); 147 timeN
	Object readTimeN(ColumnInfo column, short scale) throws TdsIoException {
		if (column.descriptor.type != 147) {
			throw unsupported(String.valueOf(column.descriptor.type));
		}
		return shortRaw(column);
	}

	// 42 (another dialect's datetime2)
	Object readDateTime2(ColumnInfo column, short scale) throws TdsIoException {
		throw unsupported("42");
	}

	// 43 (another dialect's datetimeoffset)
	Object readDateTimeOffset(ColumnInfo column, short scale) throws TdsIoException {
		throw unsupported("43");
	}

	// 45 binary
	Object readBinary(long offset) throws TdsIoException {
		return shortRaw(null);
	}

	// 47 char
	Object readChar(ColumnInfo column, long offset) throws TdsIoException {
		return shortRaw(column);
	}

	// 48 tinyint (unsigned), 64 signed tinyint
	Object readTinyInt(long offset) throws TdsIoException {
		return Short.valueOf((short) readUByte());
	}

	// 49 date, 51 time: fixed 4 bytes; 167 (another dialect) takes its length from the stream
	Object readSizedValue(int length, ColumnInfo column) throws TdsIoException {
		return raw(length, column);
	}

	// 50 bit
	Object readBit(long offset) throws TdsIoException {
		return Boolean.valueOf(readUByte() != 0);
	}

	// 52 smallint
	Object readSmallInt(long offset) throws TdsIoException {
		return Short.valueOf((short) readUShort());
	}

	// 55 decimal, 63 numeric: fixed forms the server never sends
	Object readNull() {
		return null;
	}

	// 56 int
	Object readInteger(long offset) throws TdsIoException {
		return Integer.valueOf(readInt());
	}

	// 58 smalldatetime: days and minutes
	Object readSmallDateTime(ColumnInfo column) throws TdsIoException {
		return raw(4, column);
	}

	// 59 real
	Object readReal(long offset) throws TdsIoException {
		return Float.valueOf(Float.intBitsToFloat(readInt()));
	}

	// 60 money
	Object readMoney(long offset) throws TdsIoException {
		return money(8);
	}

	// 61 datetime: days and 1/300 seconds
	Object readDateTime(ColumnInfo column) throws TdsIoException {
		return raw(8, column);
	}

	// 62 float
	Object readFloat(long offset) throws TdsIoException {
		return Double.valueOf(Double.longBitsToDouble(readLong()));
	}

	// 98 (another dialect's variant)
	Object readSqlVariant(ColumnInfo column, long offset) throws TdsIoException {
		throw unsupported("98");
	}

	// 99 (another dialect's ntext)
	Object readNText(ColumnInfo column) throws TdsIoException {
		throw unsupported("99");
	}

	// 106 decimalN, 108 numericN: a sign byte, then the magnitude
	Object readDecimalN(long offset, short precision, short scale) throws TdsIoException {
		int length = readUByte();
		if (length == 0) {
			return null;
		}
		boolean negative = readUByte() != 0;
		BigInteger magnitude = new BigInteger(1, readBytes(length - 1));
		return new BigDecimal(negative ? magnitude.negate() : magnitude, scale);
	}

	// 109 floatN: 4 or 8 bytes
	Object readFloatN(long offset) throws TdsIoException {
		int length = readUByte();
		if (length == 0) {
			return null;
		}
		if (length == 4) {
			return Float.valueOf(Float.intBitsToFloat(readInt()));
		}
		return Double.valueOf(Double.longBitsToDouble(readLong()));
	}

	// 110 moneyN: 4 or 8 bytes
	Object readMoneyN(long offset) throws TdsIoException {
		int length = readUByte();
		return length == 0 ? null : money(length);
	}

	// 111 datetimeN: 4 or 8 bytes
	Object readDateTimeN(ColumnInfo column) throws TdsIoException {
		return shortRaw(column);
	}

	// 122 smallmoney
	Object readSmallMoney(long offset) throws TdsIoException {
		return money(4);
	}

	// 127, 191 bigint; 67 unsigned bigint
	Object readBigInt(long offset) throws TdsIoException {
		return Long.valueOf(readLong());
	}

	// 165 (another dialect's varbinary)
	Object readBigVarBinary(long offset, long length) throws TdsIoException {
		throw unsupported("165");
	}

	// 173 (another dialect's binary); 225 long binary: a 4-byte length
	Object readLongBinary(long offset) throws TdsIoException {
		return readBytes(readInt());
	}

	// 174 unitext: after the text pointer, a 4-byte length
	Object readUniText(ColumnInfo column) throws TdsIoException {
		return raw(readInt(), column);
	}

	// 175 long char: a 4-byte length
	Object readBigChar(long offset, ColumnInfo column) throws TdsIoException {
		return raw(readInt(), column);
	}

	// 187 bigdatetimeN
	Object readBigDateTime(ColumnInfo column) throws TdsIoException {
		return shortRaw(column);
	}

	// 188 bigtimeN
	Object readBigTime(ColumnInfo column) throws TdsIoException {
		return shortRaw(column);
	}

	// 231, 239, 240, 241: another dialect's national text, UDT and XML
	Object readNVarChar(ColumnInfo column) throws TdsIoException {
		throw unsupported("231");
	}

	Object readNChar(ColumnInfo column) throws TdsIoException {
		throw unsupported("239");
	}

	Object readUdt() throws TdsIoException {
		throw unsupported("240");
	}

	Object readXmlN() throws TdsIoException {
		throw unsupported("241");
	}

	/**
	 * datetime (8 bytes: days since 1900-01-01 and 1/300 seconds) and smalldatetime (4 bytes:
	 * days and minutes), by the length between offset and end.
	 */
	Timestamp decodeDateTime(byte[] b, int offset, int end, long flags) {
		if (end - offset == 4) {
			int days = ByteUtil.readUInt16(b, offset);
			int minutes = ByteUtil.readUInt16(b, offset + 2);
			return Timestamp.valueOf(BASE_DATE.plusDays(days).atStartOfDay().plusMinutes(minutes));
		}
		int days = (int) ByteUtil.readUInt32(b, offset);
		long ticks = ByteUtil.readUInt32(b, offset + 4);
		long millis = Math.round(ticks * 10 / 3.0);
		return Timestamp.valueOf(BASE_DATE.plusDays(days).atStartOfDay().plus(millis, ChronoUnit.MILLIS));
	}

	/** date: days since 1900-01-01. */
	Date decodeCompactDate(byte[] b, int offset) {
		return Date.valueOf(BASE_DATE.plusDays((int) ByteUtil.readUInt32(b, offset)));
	}

	/** time: 1/300 seconds since midnight. */
	Time decodeCompactTime(byte[] b, int offset) {
		long millis = Math.round(ByteUtil.readUInt32(b, offset) * 10 / 3.0);
		return toTime(LocalTime.MIDNIGHT.plus(millis, ChronoUnit.MILLIS));
	}

	/** bigdatetime: microseconds since 0000-01-01 00:00. */
	Timestamp decodeBigDateTime(byte[] b, int offset) {
		long micros = (ByteUtil.readUInt32(b, offset) << 32) | ByteUtil.readUInt32(b, offset + 4);
		return Timestamp.valueOf(BIG_BASE.plus(micros, ChronoUnit.MICROS));
	}

	/** bigtime: microseconds since midnight. */
	Time decodeBigTime(byte[] b, int offset) {
		long micros = (ByteUtil.readUInt32(b, offset) << 32) | ByteUtil.readUInt32(b, offset + 4);
		return toTime(LocalTime.MIDNIGHT.plus(micros, ChronoUnit.MICROS));
	}

	private static Time toTime(LocalTime t) {
		Time time = Time.valueOf(t.withNano(0));
		time.setTime(time.getTime() + t.getNano() / 1000000);
		return time;
	}

	// another dialect's date and time forms
	Object decodeDate(byte[] b, int offset) throws TdsIoException {
		throw unsupported("40");
	}

	Object decodeTime(byte[] b, int offset, short scale) throws TdsIoException {
		throw unsupported("41");
	}

	Object decodeDateTimeWithOffset(byte[] b, int offset, short scale, int minutes) throws TdsIoException {
		throw unsupported("42/43");
	}

	Object decodeDateTime2(byte[] b, int offset, short scale, int minutes) throws TdsIoException {
		throw unsupported("42");
	}

	Object decodeDateTimeOffset(byte[] b, int offset, short scale, int minutes) throws TdsIoException {
		throw unsupported("43");
	}

	Object decodeDateTimeOffsetLocal(byte[] b, int offset, short scale, int minutes, boolean local) throws TdsIoException {
		throw unsupported("43");
	}

	Object decodeUniqueIdentifier(byte[] b, int offset) throws TdsIoException {
		throw unsupported("36");
	}
}
