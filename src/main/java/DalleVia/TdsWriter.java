package DalleVia;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Time;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * Writers of parameter values, one per TDS 5.0 data type, each named in TokenCodec.writeValue's
 * switch by the type code it serves. Types with a length prefix write it first; numbers are
 * big-endian. Data types of other TDS dialects are refused.
 */
final class TdsWriter {
	/**
	 * Day zero for both date/time layouts: 1900-01-01 is day 0, 2000-01-01 is day 36524, and
	 * earlier dates give negative counts.
	 */
	private static final LocalDate BASE_DATE = LocalDate.of(1900, 1, 1);

	private TdsWriter() {
	}

	/**
	 * These pass-throughs are what TokenCodec's login record uses to build its user and server
	 * block.
	 */
	static void writeByte(RequestBuffer buffer, byte value) {
		buffer.writeByte(value);
	}

	static void writeRawBytes(RequestBuffer buffer, byte[] bytes) {
		buffer.writeBytes(bytes);
	}

	private static TdsIoException unsupported(int type) {
		return new TdsIoException("The data type " + type + " is not part of TDS 5.0 and can't be sent.");
	}

	/**
	 * A Boolean becomes 1 or 0, and another Number goes through longValue, which drops any
	 * fraction (2.9 gives 2). Text is parsed instead, and longValueExact throws for "2.5" or a
	 * value outside the long range.
	 */
	private static long toLong(Object value) {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return new BigDecimal(value.toString().trim()).longValueExact();
	}

	/**
	 * A non-BigDecimal Number is parsed from its toString, so a Double 0.1 becomes exactly 0.1
	 * rather than its binary expansion. Text that is not a number throws NumberFormatException.
	 */
	private static BigDecimal toDecimal(Object value) {
		if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		return new BigDecimal(value.toString().trim());
	}

	private static double toDouble(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
	}

	private static byte[] toBytes(Object value) {
		return ObjectSerializer.serialize(value);
	}

	/**
	 * The prefix counts only the bytes after it. Text, image, blob and long char use the 4-byte
	 * form, and the other types use 1 byte.
	 */
	private static void writeWithLength(RequestBuffer buffer, byte[] bytes, boolean fourBytes) {
		if (fourBytes) {
			buffer.writeInt(bytes.length);
		} else {
			buffer.writeByte(bytes.length);
		}
		buffer.writeBytes(bytes);
	}

	/**
	 * Any size other than 1, 2 or 4 writes all eight bytes of v.
	 */
	private static void writeInteger(RequestBuffer buffer, int size, long v) {
		if (size == 1) {
			buffer.writeByte((int) v);
		} else if (size == 2) {
			buffer.writeShort((int) v);
		} else if (size == 4) {
			buffer.writeInt((int) v);
		} else {
			buffer.writeLong(v);
		}
	}

	private static void writeMoneyValue(RequestBuffer buffer, int size, Object value) {
		// Money is counted in units of 1/10000. For example, 12.34567 rounds half-up to 12.3457
		// and is sent as 123457.
		long v = toDecimal(value).setScale(4, RoundingMode.HALF_UP).unscaledValue().longValue();
		if (size == 4) {
			buffer.writeInt((int) v);
		} else {
			// The 8-byte form sends the high 32 bits first, so -1 becomes eight 0xFF bytes.
			buffer.writeInt((int) (v >> 32));
			buffer.writeInt((int) v);
		}
	}

	/**
	 * A date/time value as days since 1900-01-01 and 1/300 seconds (8 bytes), or days and
	 * minutes (4 bytes).
	 */
	private static void writeDateTimeValue(RequestBuffer buffer, int size, Object value) {
		LocalDateTime t;
		// Timestamp, sql.Date and Time all extend java.util.Date, so they must be tested before
		// the Date branch.
		if (value instanceof java.sql.Timestamp) {
			t = ((java.sql.Timestamp) value).toLocalDateTime();
		} else if (value instanceof java.sql.Date) {
			t = ((java.sql.Date) value).toLocalDate().atStartOfDay();
		} else if (value instanceof Time) {
			// Time.toLocalTime keeps only whole seconds, so the milliseconds are added back from
			// getTime onto day zero.
			t = BASE_DATE.atTime(((Time) value).toLocalTime()).plus(((Time) value).getTime() % 1000, ChronoUnit.MILLIS);
		} else if (value instanceof Date) {
			t = new java.sql.Timestamp(((Date) value).getTime()).toLocalDateTime();
		} else {
			// Any other value must read as yyyy-mm-dd hh:mm:ss[.f...], or Timestamp.valueOf throws
			// IllegalArgumentException.
			t = java.sql.Timestamp.valueOf(value.toString().trim()).toLocalDateTime();
		}
		long days = ChronoUnit.DAYS.between(BASE_DATE, t.toLocalDate());
		long nanos = t.toLocalTime().toNanoOfDay();
		if (size == 4) {
			buffer.writeShort((int) days);
			// Minutes are truncated, so 12:34:59 sends minute 754.
			buffer.writeShort((int) (nanos / 60000000000L));
		} else {
			buffer.writeInt((int) days);
			// Ticks are rounded 1/300 seconds. For example, 12:00:00.5 is 43200.5 seconds, and
			// 43200.5 times 300 gives 12960150.
			buffer.writeInt((int) Math.round(nanos * 300.0 / 1000000000L));
		}
	}

	// 31 void
	static void writeFixedValue(RequestBuffer buffer, Object value) {
	}

	// 34 image
	static void writeImage(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		writeWithLength(buffer, toBytes(value), true);
	}

	// 35 text
	static void writeText(RequestBuffer buffer, TypeInfo typeInfo, int length, short precision, short scale, Object value) {
		writeWithLength(buffer, toBytes(value), true);
	}

	// 36 blob
	static void writeBlob(RequestBuffer buffer, Object value) {
		writeWithLength(buffer, toBytes(value), true);
	}

	// 37 varbinary
	static void writeVarBinary(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		writeWithLength(buffer, toBytes(value), false);
	}

	// 38 intN: the length is the declared size
	static void writeIntN(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		// The declared size is both the length byte and the integer width. Length 4 with value 7
		// therefore sends 04 00 00 00 07.
		buffer.writeByte(length);
		writeInteger(buffer, length, toLong(value));
	}

	// 45 binary
	static void writeBinary(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		writeWithLength(buffer, toBytes(value), false);
	}

	// 47 char
	static void writeChar(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		writeWithLength(buffer, toBytes(value), false);
	}

	// 48 tinyint
	static void writeTinyInt(RequestBuffer buffer, Object value) {
		buffer.writeByte((int) toLong(value));
	}

	// 50 bit
	static void writeBit(RequestBuffer buffer, Object value) {
		// Any nonzero value sends 1, including Boolean true and the text "5".
		buffer.writeByte(toLong(value) != 0 ? 1 : 0);
	}

	// 52 smallint
	static void writeSmallInt(RequestBuffer buffer, Object value) {
		buffer.writeShort((int) toLong(value));
	}

	// 55 decimal, 63 numeric: the fixed forms carry no value of their own
	static void writeNullTyped(RequestBuffer buffer, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(55);
	}

	// 56 int
	static void writeInt(RequestBuffer buffer, Object value) {
		buffer.writeInt((int) toLong(value));
	}

	// 58 smalldatetime
	static void writeSmallDateTime(RequestBuffer buffer, Object value) {
		writeDateTimeValue(buffer, 4, value);
	}

	// 59 real
	static void writeReal(RequestBuffer buffer, Object value) {
		// The double is narrowed to a float first, so digits beyond float precision are lost.
		buffer.writeInt(Float.floatToIntBits((float) toDouble(value)));
	}

	// 60 money
	static void writeMoney(RequestBuffer buffer, Object value) {
		writeMoneyValue(buffer, 8, value);
	}

	// 61 datetime
	static void writeDateTime(RequestBuffer buffer, Object value) {
		writeDateTimeValue(buffer, 8, value);
	}

	// 62 float
	static void writeFloat(RequestBuffer buffer, Object value) {
		buffer.writeLong(Double.doubleToLongBits(toDouble(value)));
	}

	// 104 boundary
	static void writeSizedBytes(RequestBuffer buffer, int length, Object value) {
		writeWithLength(buffer, toBytes(value), false);
	}

	// 106 decimalN, 108 numericN: a sign byte and the magnitude at the declared scale
	static void writeDecimalN(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		// The value is rounded half-up to the declared scale, so -12.345 at scale 2 gives the
		// unscaled -1235.
		BigInteger unscaled = toDecimal(value).setScale(scale, RoundingMode.HALF_UP).unscaledValue();
		byte[] magnitude = unscaled.abs().toByteArray();
		// toByteArray adds a leading zero byte when the top bit is set. For 200 it returns 00 C8,
		// and skipping that zero leaves C8. Zero itself keeps its single 00 byte.
		int start = magnitude.length > 1 && magnitude[0] == 0 ? 1 : 0;
		// The length byte counts the sign byte plus the magnitude, so -12.35 sends 03 01 04 D3.
		buffer.writeByte(1 + magnitude.length - start);
		buffer.writeByte(unscaled.signum() < 0 ? 1 : 0);
		buffer.writeBytes(magnitude, start, magnitude.length - start);
	}

	// 109 floatN
	static void writeFloatN(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		// Only a declared length of 4 selects the float form. Every other length sends 8 bytes.
		if (length == 4) {
			buffer.writeByte(4);
			buffer.writeInt(Float.floatToIntBits((float) toDouble(value)));
		} else {
			buffer.writeByte(8);
			buffer.writeLong(Double.doubleToLongBits(toDouble(value)));
		}
	}

	// 110 moneyN
	static void writeMoneyN(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		// As with floatN, only 4 picks the short form, and the length byte states the width
		// chosen.
		int size = length == 4 ? 4 : 8;
		buffer.writeByte(size);
		writeMoneyValue(buffer, size, value);
	}

	// 111 datetimeN
	static void writeDateTimeN(RequestBuffer buffer, int length, short precision, short scale, Object value) {
		int size = length == 4 ? 4 : 8;
		buffer.writeByte(size);
		writeDateTimeValue(buffer, size, value);
	}

	// 122 smallmoney
	static void writeSmallMoney(RequestBuffer buffer, Object value) {
		writeMoneyValue(buffer, 4, value);
	}

	// 127 bigint
	static void writeBigInt(RequestBuffer buffer, Object value) {
		buffer.writeLong(toLong(value));
	}

	// 175 long char
	static void writeBigChar(RequestBuffer buffer, TypeInfo typeInfo, int length, short precision, short scale, Object value) {
		writeWithLength(buffer, toBytes(value), true);
	}

	// data types of other TDS dialects
	static void writeDateN(RequestBuffer buffer, Object value) throws TdsIoException {
		// Each refusal throws before touching the buffer, so no partial value is written.
		throw unsupported(40);
	}

	static void writeTimeN(RequestBuffer buffer, int length, short scale, Object value) throws TdsIoException {
		throw unsupported(41);
	}

	static void writeDateTime2(RequestBuffer buffer, int length, short scale, Object value) throws TdsIoException {
		throw unsupported(42);
	}

	static void writeDateTimeOffset(RequestBuffer buffer, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(43);
	}

	static void writeSqlVariant(RequestBuffer buffer, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(98);
	}

	static void writeNText(RequestBuffer buffer, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(99);
	}

	static void writeBigVarBinary(RequestBuffer buffer, long offset, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(165);
	}

	static void writeBigVarChar(RequestBuffer buffer, long offset, TypeInfo typeInfo, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(167);
	}

	static void writeBigBinary(RequestBuffer buffer, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(173);
	}

	static void writeNVarChar(RequestBuffer buffer, long offset, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(231);
	}

	static void writeNChar(RequestBuffer buffer, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(239);
	}

	static void writeUdt(RequestBuffer buffer, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(240);
	}

	/**
	 * writeValue has no case for a code above 241, so such codes write nothing.
	 */
	static void writeXmlN(RequestBuffer buffer, int length, short precision, short scale, Object value) throws TdsIoException {
		throw unsupported(241);
	}
}
