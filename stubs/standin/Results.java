// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// Turns an H2 result set into ROWFMT (0xEE) and ROW (0xD1) tokens, one TDS type per column.
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

final class Results {
    private Results() {
    }

    static final LocalDate EPOCH = LocalDate.of(1900, 1, 1);
    static final int NULLABLE = 0x20, COLUMNSTATUS = 0x08, IDENTITY = 0x40;

    /** How one column goes on the wire. */
    static final class Col {
        String name, table = "";
        int status, type, length, precision, scale;
        int width;  // bytes of the length field in ROWFMT: 0 (fixed type), 1 or 4
    }

    /** Sends ROWFMT and the rows; returns the number of rows. */
    static int send(ResultSet rs, Connection conn, int textSize, Wire.Reply r) throws SQLException, IOException {
        ResultSetMetaData m = rs.getMetaData();
        Col[] cols = new Col[m.getColumnCount()];
        Wire.Buf fmt = new Wire.Buf().u16(cols.length);
        for (int i = 0; i < cols.length; i++) {
            Col c = cols[i] = describe(m, i + 1, conn);
            // The four-byte user type is always written as 0, where ASE sends each column's user
            // type from its type catalog.
            fmt.str8(c.name).u8(c.status).u32(0).u8(c.type);
            if (c.width == 1) fmt.u8(c.length);
            if (c.width == 4) fmt.u32(c.length);
            if (c.type == 35 || c.type == 34) fmt.str16(c.table);
            if (c.type == 106 || c.type == 108) fmt.u8(c.precision).u8(c.scale);
            fmt.u8(0);  // locale
        }
        r.token(0xEE, fmt);
        int rows = 0;
        while (rs.next()) {
            Wire.Buf row = new Wire.Buf().u8(0xD1);
            for (int i = 0; i < cols.length; i++) value(row, cols[i], rs, i + 1, textSize);
            r.raw(row);
            rows++;
        }
        return rows;
    }

    /** The domain of a table column (money, smallmoney, tinyint, datetime, smalldatetime), or "". */
    private static String domain(ResultSetMetaData m, int i, Connection conn) throws SQLException {
        if (m.getTableName(i).isEmpty()) return "";
        try (PreparedStatement ps = conn.prepareStatement("select domain_name from INFORMATION_SCHEMA.COLUMNS"
                + " where table_schema = ? and table_name = ? and column_name = ?")) {
            ps.setString(1, m.getSchemaName(i));
            ps.setString(2, m.getTableName(i));
            ps.setString(3, m.getColumnName(i));
            try (ResultSet d = ps.executeQuery()) {
                return d.next() && d.getString(1) != null ? d.getString(1).toLowerCase() : "";
            }
        }
    }

    static Col describe(ResultSetMetaData m, int i, Connection conn) throws SQLException {
        Col c = new Col();
        c.name = m.getColumnLabel(i);
        boolean nullable = m.isNullable(i) != ResultSetMetaData.columnNoNulls;
        c.status = (nullable ? NULLABLE : 0) | (m.isAutoIncrement(i) ? IDENTITY : 0);
        int jt = m.getColumnType(i);
        long p = m.getPrecision(i);
        String domain = jt == Types.DECIMAL || jt == Types.TIMESTAMP || jt == Types.SMALLINT ? domain(m, i, conn) : "";
        switch (domain) {
            case "money": return fixed(c, nullable, 60, 110, 8);
            case "smallmoney": return fixed(c, nullable, 122, 110, 4);
            case "tinyint": return fixed(c, nullable, 48, 38, 1);
            case "smalldatetime": return fixed(c, nullable, 58, 111, 4);
            default: break;
        }
        if (m.getColumnTypeName(i).equals("DECFLOAT")) jt = Types.DOUBLE;  // e.g. the literal 1e3
        switch (jt) {
            case Types.INTEGER: return fixed(c, nullable, 56, 38, 4);
            case Types.BIGINT: return fixed(c, nullable, 191, 38, 8);
            case Types.SMALLINT: case Types.TINYINT: return fixed(c, nullable, 52, 38, 2);
            case Types.BOOLEAN: case Types.BIT:
                c.type = 50;
                if (nullable) c.status |= COLUMNSTATUS;
                return c;
            case Types.REAL: return fixed(c, nullable, 59, 109, 4);
            case Types.FLOAT: case Types.DOUBLE: return fixed(c, nullable, 62, 109, 8);
            case Types.DATE: return fixed(c, nullable, 49, 123, 4);
            case Types.TIME: case Types.TIME_WITH_TIMEZONE: return fixed(c, nullable, 51, 147, 4);
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return fixed(c, nullable, 61, 111, 8);
            case Types.NUMERIC: case Types.DECIMAL:
                c.type = jt == Types.DECIMAL ? 106 : 108;
                c.precision = (int) Math.max(1, Math.min(38, p));
                c.scale = Math.max(0, Math.min(c.precision, m.getScale(i)));
                return var(c, 1, numericLength(c.precision));
            case Types.CLOB: case Types.NCLOB:
                c.type = 35;
                c.table = m.getTableName(i);
                return var(c, 4, Integer.MAX_VALUE);
            case Types.BLOB:
                c.type = 34;
                c.table = m.getTableName(i);
                return var(c, 4, Integer.MAX_VALUE);
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
                if (p > 255 || jt == Types.LONGVARBINARY) { c.type = 225; return var(c, 4, (int) Math.min(p, Integer.MAX_VALUE)); }
                c.type = jt == Types.BINARY ? 45 : 37;
                return var(c, 1, (int) Math.max(1, p));
            case Types.CHAR: case Types.NCHAR:
                p *= 3;  // H2 counts characters; the declared length is in UTF-8 bytes, up to 3 a character
                if (p <= 255) { c.type = 47; return var(c, 1, (int) Math.max(1, p)); }
                c.type = 175;
                return var(c, 4, (int) Math.min(p, Integer.MAX_VALUE));
            default:  // VARCHAR and every other H2 type: its text, in UTF-8 bytes as for CHAR
                p *= 3;
                if (p >= 1 && p <= 255) { c.type = 39; return var(c, 1, (int) p); }
                c.type = 175;
                return var(c, 4, (int) Math.min(Math.max(p, 1), Integer.MAX_VALUE));
        }
    }

    private static Col fixed(Col c, boolean nullable, int fixedType, int nullType, int length) {
        c.type = nullable ? nullType : fixedType;
        return nullable ? var(c, 1, length) : c;
    }

    private static Col var(Col c, int width, int length) {
        c.width = width;
        c.length = length;
        return c;
    }

    /** Bytes of a NUMN/DECN value of this precision: sign byte + magnitude of 10^p - 1. */
    static int numericLength(int precision) {
        return 1 + (BigInteger.TEN.pow(precision).subtract(BigInteger.ONE).bitLength() + 7) / 8;
    }

    static void value(Wire.Buf b, Col c, ResultSet rs, int i, int textSize) throws SQLException {
        Object probe = rs.getObject(i);
        boolean isNull = probe == null;
        if ((c.status & COLUMNSTATUS) != 0) {
            b.u8(isNull ? 1 : 0);
            if (isNull) return;
        }
        if (isNull) {  // every nullable type here has a length field: 0 is NULL
            if (c.width == 4 && c.type != 35 && c.type != 34) b.u32(0);
            else b.u8(0);
            return;
        }
        int len = c.width == 1 ? c.length : 0;  // length byte of a nullable fixed-size value
        switch (c.type) {
            case 48: case 52: case 56: case 191: case 38: {
                int n = c.type == 38 ? len : c.type == 48 ? 1 : c.type == 52 ? 2 : c.type == 56 ? 4 : 8;
                if (c.type == 38) b.u8(n);
                integer(b, rs.getLong(i), n);
                return;
            }
            case 50: b.u8(rs.getBoolean(i) ? 1 : 0); return;
            case 59: b.u32(Float.floatToIntBits(rs.getFloat(i))); return;
            case 62: b.i64(Double.doubleToLongBits(rs.getDouble(i))); return;
            case 109:
                b.u8(len);
                if (len == 4) b.u32(Float.floatToIntBits(rs.getFloat(i)));
                else b.i64(Double.doubleToLongBits(rs.getDouble(i)));
                return;
            case 60: case 122: case 110: {
                long v = rs.getBigDecimal(i).movePointRight(4).setScale(0, RoundingMode.HALF_UP).longValueExact();
                int n = c.type == 110 ? len : c.type == 60 ? 8 : 4;
                if (c.type == 110) b.u8(n);
                if (n == 8) b.u32(v >>> 32).u32(v); else b.u32(Math.toIntExact(v));
                return;
            }
            case 61: case 58: case 111: {
                int n = c.type == 111 ? len : c.type == 61 ? 8 : 4;
                if (c.type == 111) b.u8(n);
                dateTime(b, rs.getTimestamp(i).toLocalDateTime(), n);
                return;
            }
            case 49: case 123:
                if (c.type == 123) b.u8(4);
                b.u32(ChronoUnit.DAYS.between(EPOCH, rs.getObject(i, LocalDate.class)));
                return;
            case 51: case 147: {
                if (c.type == 147) b.u8(4);
                LocalTime t = rs.getMetaData().getColumnType(i) == Types.TIME ? rs.getObject(i, LocalTime.class) : rs.getTime(i).toLocalTime();
                b.u32(Math.min(ticks(t.toNanoOfDay()), 300L * 86400 - 1));
                return;
            }
            case 106: case 108: {
                BigInteger u = rs.getBigDecimal(i).setScale(c.scale, RoundingMode.HALF_UP).unscaledValue();
                byte[] mag = u.abs().toByteArray();
                int skip = mag.length > 1 && mag[0] == 0 ? 1 : 0;
                if (mag.length - skip > c.length - 1)
                    throw new SQLException("Arithmetic overflow: " + rs.getBigDecimal(i) + " does not fit numeric(" + c.precision + "," + c.scale + ")", "22003", 3606);
                b.u8(c.length).u8(u.signum() < 0 ? 1 : 0);
                for (int k = mag.length - skip; k < c.length - 1; k++) b.u8(0);
                b.write(mag, skip, mag.length - skip);
                return;
            }
            case 47: case 39: {
                byte[] s = Wire.cut(Wire.utf8(rs.getString(i)), c.length);
                b.u8(s.length == 0 ? 1 : s.length).raw(s.length == 0 ? new byte[] {' '} : s);  // '' goes as ' '
                return;
            }
            case 45: case 37: {
                byte[] s = rs.getBytes(i);
                b.u8(s.length == 0 ? 1 : s.length).raw(s.length == 0 ? new byte[1] : s);  // empty goes as 0x00
                return;
            }
            case 175: {  // as for 39, since a zero length is NULL: '' goes as ' '
                byte[] s = Wire.utf8(rs.getString(i));
                b.u32(s.length == 0 ? 1 : s.length).raw(s.length == 0 ? new byte[] {' '} : s);
                return;
            }
            case 225: {
                byte[] s = rs.getBytes(i);
                b.u32(s.length == 0 ? 1 : s.length).raw(s.length == 0 ? new byte[1] : s);
                return;
            }
            case 35: case 34: {
                byte[] s = c.type == 35 ? Wire.utf8(rs.getString(i)) : rs.getBytes(i);
                s = c.type == 35 ? Wire.cut(s, textSize) : java.util.Arrays.copyOf(s, Math.min(s.length, textSize));
                // The text pointer and timestamp are all zero bytes here, where ASE sends a real
                // pointer and timestamp for the text or image value.
                b.u8(16).raw(new byte[16]).raw(new byte[8]);  // text pointer, timestamp
                b.u32(s.length).raw(s);
                return;
            }
            default: throw new SQLException("no encoding for TDS type " + c.type);
        }
    }

    private static void integer(Wire.Buf b, long v, int n) {
        for (int k = n - 1; k >= 0; k--) b.u8((int) (v >>> (8 * k)));
    }

    /** Ticks of 1/300 s, rounded. */
    static long ticks(long nanoOfDay) {
        return Math.round(nanoOfDay * 3.0 / 10_000_000);
    }

    /** DATETIME (8: days, ticks) or SHORTDATETIME (4: days u16, minutes u16), rounded. */
    static void dateTime(Wire.Buf b, LocalDateTime t, int n) {
        if (n == 8) {
            long tk = ticks(t.toLocalTime().toNanoOfDay());
            if (tk >= 300L * 86400) { t = t.plusDays(1); tk = 0; }
            b.u32(ChronoUnit.DAYS.between(EPOCH, t.toLocalDate())).u32(tk);
        } else {
            LocalDateTime r = t.plusSeconds(30).truncatedTo(ChronoUnit.MINUTES);
            b.u16((int) ChronoUnit.DAYS.between(EPOCH, r.toLocalDate())).u16(r.getHour() * 60 + r.getMinute());
        }
    }
}
