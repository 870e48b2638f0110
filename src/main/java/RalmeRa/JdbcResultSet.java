/*
 * Serves a ResultSource's rows through the JDBC ResultSet API. next() moves the source forward and
 * counts rows, stopping at maxRows when that is set, and value() fetches one column of the current
 * row and records wasNull. The index getters pass that raw object through the static converters,
 * which map it to the requested type or fail with SQLState 22018 or 22003; the label getters first
 * resolve the index with findColumn. A caller must get true from next() before any getter works,
 * and value() and most cursor and property calls reject a closed set with 24000. close() releases
 * the source and tells the owning statement, while detach() only marks the set closed; scrolling,
 * updates and the LOB, Ref, Array, URL, RowId and XML getters throw
 * SQLFeatureNotSupportedException.
 */
package RalmeRa;

import DalleVia.ColumnInfo2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Calendar;
import java.util.Map;

/**
 * ResultSet base of the public result sets: a forward-only, read-only cursor over a ResultSource. The
 * getters convert the value the ResultSource gives (Short, Integer, Long, BigDecimal, Float, Double,
 * Boolean, String, byte[], java.sql.Date, Time, Timestamp) as JDBC converts between types; the
 * static conversions serve the statements' output values too.
 */
public abstract class JdbcResultSet implements ResultSet {
    /**
     * Supplies the rows and raw column values; it is protected so subclasses can reach it
     * directly.
     */
    protected final ResultSource source;
    /**
     * Here it serves getMetaData, which asks it to build the metadata object.
     */
    protected final JdbcConnection connection;
    /** The statement that made this result set; null for one made by the connection. */
    JdbcStatement statement;
    /** Rows past this many are not read; 0 reads all. */
    int maxRows;
    /**
     * Read once in the constructor; findColumn and the range check in value() use it, so the
     * column count is fixed for the life of the result set.
     */
    private final JdbcColumn[] columns;
    /**
     * One-based number of the current row, counted by next(); 0 before the first successful
     * next(). It is not reset at the end, so after the last row it still holds the count of rows
     * read.
     */
    private int row;
    /**
     * Set once next() returns false; from then on next() never calls the source again and value()
     * refuses to read.
     */
    private boolean afterLast;
    /**
     * Set by close() and detach(); checkOpen() then rejects further calls.
     */
    private boolean closed;
    /**
     * Whether the most recent value() call read a SQL NULL; wasNull() reports it.
     */
    private boolean wasNull;
    /**
     * Once clearWarnings() has run, getWarnings() returns null for good; the source's own warnings
     * are left as they are.
     */
    private boolean warningsCleared;
    /**
     * Hint stored by setFetchSize; 0 means no hint.
     */
    private int fetchSize;
    /**
     * Built on the first getMetaData() call and reused after.
     */
    private ResultSetMetaData metaData;

    protected JdbcResultSet(ResultSource source, JdbcConnection connection) throws SQLException {
        this.source = source;
        this.connection = connection;
        // Fetching the columns from the source is the only step here that can fail, hence the
        // constructor's SQLException.
        this.columns = source.getColumns();
    }

    private void checkOpen() throws SQLException {
        if (closed) {
            // SQLState 24000 is the invalid-cursor-state class, also used by value() when no row
            // is current.
            throw new SQLException("The result set is closed.", "24000");
        }
    }

    /**
     * The value of a column of the current row; sets wasNull.
     */
    protected Object value(int column) throws SQLException {
        checkOpen();
        // Row 0 means next() has not yet returned true; afterLast means it has returned false.
        // Either way there is no current row to read.
        if (row == 0 || afterLast) {
            throw new SQLException("The result set is not on a row.", "24000");
        }
        // Indexes are one-based as JDBC requires: with three columns, 0 and 4 both fail with
        // 07009, the invalid-descriptor-index state.
        if (column < 1 || column > columns.length) {
            throw new SQLException("The column index " + column + " is out of range 1.." + columns.length + ".", "07009");
        }
        // The raw object from the source, one of the types the class comment lists, or null.
        Object v = source.getObject(column);
        // Set on every read, so wasNull() answers for the most recent getter only, whichever
        // column that was.
        wasNull = v == null;
        return v;
    }

    @Override
    public boolean next() throws SQLException {
        checkOpen();
        // The cap is checked before asking the source, so with maxRows 2 the third call returns
        // false without consuming a third row: calls one and two move row to 1 and 2, and on call
        // three row 2 >= 2. Once afterLast is set, this branch returns false at once on every
        // later call.
        if (afterLast || maxRows > 0 && row >= maxRows) {
            afterLast = true;
            return false;
        }
        // row only counts rows the source actually produced.
        if (source.next()) {
            row++;
            return true;
        }
        afterLast = true;
        return false;
    }

    @Override
    public void close() throws SQLException {
        // A second close() does nothing, so the source is closed and the statement told only once.
        if (!closed) {
            // The flag is set before closing the source, so if source.close() throws, the result
            // set still counts as closed and the statement is not told.
            closed = true;
            source.close();
            // Result sets made by the connection have no statement to tell.
            if (statement != null) {
                statement.resultClosed(this);
            }
        }
    }

    /**
     * Closes this result set and leaves its source open, for the statement's next result.
     */
    void detach() {
        // Unlike close(), neither the source nor the statement hears of this; the set just rejects
        // further calls while its owner goes on using the source.
        closed = true;
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Needs no open check, so it answers after close too.
        return closed;
    }

    @Override
    public boolean wasNull() throws SQLException {
        // Reports the flag left by the last value() call; before any getter has run it is false.
        checkOpen();
        return wasNull;
    }

    @Override
    public int findColumn(String label) throws SQLException {
        checkOpen();
        // A linear scan on every call, and the label getters call this each time; the first match
        // wins, so with two columns of the same label the lower index is returned.
        for (int i = 0; i < columns.length; i++) {
            // Relies on every column the source gives being a ColumnInfo2; any other JdbcColumn
            // would throw ClassCastException here.
            ColumnInfo2 c = (ColumnInfo2) columns[i];
            // A null or empty label falls back to the column name, so a column named AMOUNT with
            // no label is found as 'amount'.
            String name = c.getLabel() == null || c.getLabel().isEmpty() ? c.getName() : c.getLabel();
            // Matching ignores case; a null argument matches nothing and ends in the 42S22 error.
            if (name != null && name.equalsIgnoreCase(label)) {
                return i + 1;
            }
        }
        // 42S22 is the column-not-found state.
        throw new SQLException("The column '" + label + "' is not in the result.", "42S22");
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // Built on first use and cached, so repeated calls return the same object.
        if (metaData == null) {
            metaData = connection.newResultSetMetaData(columns, null);
        }
        return metaData;
    }

    // ------------------------------------------------------------------ conversions

    private static SQLException cannotConvert(Object v, String to) {
        // Callers handle null before getting here, so v always has a class; 22018 is the
        // invalid-character-value-for-cast state.
        return new SQLException("A value of type " + v.getClass().getSimpleName() + " can't be read as " + to + ".", "22018");
    }

    static String asString(Object v) {
        // The cast passes null through, so SQL NULL reads as null rather than an empty or "null"
        // string.
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof BigDecimal) {
            // toPlainString avoids exponent notation: a value with unscaled 1 and scale -3 prints
            // as 1000, not 1E+3.
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof byte[]) {
            // Binary values print as lowercase hex, two digits per byte.
            StringBuilder sb = new StringBuilder();
            for (byte b : (byte[]) v) {
                // Shifting then masking with 15 stops a negative byte from sign-extending: for
                // byte -1, -1 >> 4 is still -1 and & 15 gives 15, so both digits are 'f' and the
                // bytes {10, -1} become "0aff".
                sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
            }
            return sb.toString();
        }
        // Other types use their own toString: Integer 42 gives "42", Boolean true gives "true",
        // and Date, Time and Timestamp give their JDBC escape formats.
        return v.toString();
    }

    /**
     * The value as a whole number within min..max (fractions cut off); 0 for null.
     */
    static long asLong(Object v, long min, long max) throws SQLException {
        // Null gives 0, as JDBC primitive getters do; callers tell it from a real 0 with
        // wasNull().
        if (v == null) {
            return 0;
        }
        // RoundingMode.DOWN truncates toward zero: 7.9 becomes 7 and -7.9 becomes -7.
        BigDecimal d = asBigDecimal(v).setScale(0, RoundingMode.DOWN);
        // Bounds are compared as BigDecimal after truncation, so the check is exact even at the
        // long limits: for a byte, 127.9 truncates to 127 and passes, while 128 fails with 22003,
        // the numeric-out-of-range state.
        if (d.compareTo(BigDecimal.valueOf(min)) < 0 || d.compareTo(BigDecimal.valueOf(max)) > 0) {
            throw new SQLException("The value " + v + " is out of range.", "22003");
        }
        // Within the bounds longValue is exact, so the callers' narrowing casts to int, short or
        // byte keep the value.
        return d.longValue();
    }

    static boolean asBoolean(Object v) throws SQLException {
        if (v == null) {
            // Null reads as false, like a primitive getter's 0.
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            // Surrounding blanks are ignored; the words match in any case, the digits only as the
            // single characters 1 and 0.
            String s = ((String) v).trim();
            if (s.equals("1") || s.equalsIgnoreCase("true")) {
                return true;
            }
            if (s.equals("0") || s.equalsIgnoreCase("false")) {
                return false;
            }
            // Any other string fails, numeric ones included: "2" and "1.0" are not accepted here.
            throw cannotConvert(v, "boolean");
        }
        // Numbers are true when nonzero, so 0.5 gives true and 0.00 gives false; a NaN or infinite
        // float fails in asBigDecimal, and so do dates, times and bytes.
        return asBigDecimal(v).signum() != 0;
    }

    static BigDecimal asBigDecimal(Object v) throws SQLException {
        // Null stays null, and a BigDecimal comes back as the same object.
        if (v == null || v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Boolean) {
            // true maps to 1 and false to 0.
            return (Boolean) v ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Float || v instanceof Double) {
            double d = ((Number) v).doubleValue();
            // BigDecimal has no NaN or infinity, so such values fail with 22018.
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw cannotConvert(v, "BigDecimal");
            }
            // Building from the decimal string rather than the binary double keeps the short form:
            // Float 0.1f becomes 0.1, not 0.100000001490116119384765625.
            return new BigDecimal(v.toString());
        }
        if (v instanceof Number) {
            // Short, Integer and Long are exact through longValue; any other Number type is cut to
            // a long by it.
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof String) {
            try {
                // Trimmed first, so " 12.50 " parses to 12.50 with scale 2; exponent forms such as
                // 1e3 parse as well.
                return new BigDecimal(((String) v).trim());
            } catch (NumberFormatException e) {
                throw cannotConvert(v, "a number");
            }
        }
        // Dates, times and bytes can't be read as numbers.
        throw cannotConvert(v, "a number");
    }

    static double asDouble(Object v) throws SQLException {
        if (v == null) {
            return 0;
        }
        // Float, Double and the integer wrappers convert directly; a Float widens exactly, so 0.1f
        // reads as 0.10000000149011612.
        if (v instanceof Number && !(v instanceof BigDecimal)) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof String) {
            try {
                // Unlike asBigDecimal, Double.parseDouble accepts NaN and Infinity, so those
                // strings read as doubles here.
                return Double.parseDouble(((String) v).trim());
            } catch (NumberFormatException e) {
                throw cannotConvert(v, "double");
            }
        }
        // Reached for BigDecimal and Boolean, and for types asBigDecimal rejects: true gives 1.0,
        // and a date fails with 22018.
        return asBigDecimal(v).doubleValue();
    }

    static byte[] asBytes(Object v) throws SQLException {
        // Only byte[] passes, as the same array; strings are not encoded to bytes.
        if (v == null || v instanceof byte[]) {
            return (byte[]) v;
        }
        throw cannotConvert(v, "bytes");
    }

    static Date asDate(Object v) throws SQLException {
        // Null and Date come back unchanged.
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Timestamp) {
            // Keeps the date part as the JVM's default time zone sees it and drops the time of
            // day.
            return Date.valueOf(((Timestamp) v).toLocalDateTime().toLocalDate());
        }
        if (v instanceof String) {
            try {
                String s = ((String) v).trim();
                // A string longer than ten characters, such as yyyy-mm-dd hh:mm:ss, is read as a
                // timestamp and cut to its date; shorter strings must be in yyyy-[m]m-[d]d form.
                return s.length() > 10 ? asDate(Timestamp.valueOf(s)) : Date.valueOf(s);
            } catch (IllegalArgumentException e) {
                throw cannotConvert(v, "a date");
            }
        }
        throw cannotConvert(v, "a date");
    }

    static Time asTime(Object v) throws SQLException {
        // Null and Time come back unchanged.
        if (v == null || v instanceof Time) {
            return (Time) v;
        }
        if (v instanceof Timestamp) {
            // Takes the time of day as the JVM's default zone sees it.
            LocalTime t = ((Timestamp) v).toLocalDateTime().toLocalTime();
            // Places that time of day on the epoch day in local time, so the Time carries no other
            // date; Timestamp.getTime keeps whole milliseconds, so finer digits are lost.
            return new Time(Timestamp.valueOf(LocalDate.of(1970, 1, 1).atTime(t)).getTime());
        }
        if (v instanceof String) {
            try {
                // Time.valueOf needs hh:mm:ss; fractional seconds or a date part make it fail with
                // 22018.
                return Time.valueOf(((String) v).trim());
            } catch (IllegalArgumentException e) {
                throw cannotConvert(v, "a time");
            }
        }
        throw cannotConvert(v, "a time");
    }

    static Timestamp asTimestamp(Object v) throws SQLException {
        // Null and Timestamp come back unchanged.
        if (v == null || v instanceof Timestamp) {
            return (Timestamp) v;
        }
        if (v instanceof Date || v instanceof Time) {
            // Date and Time keep their millisecond instant, so a Date made by Date.valueOf becomes
            // local midnight of its day.
            return new Timestamp(((java.util.Date) v).getTime());
        }
        if (v instanceof String) {
            try {
                String s = ((String) v).trim();
                // A ten-character string is taken as a bare date and becomes midnight of that day;
                // any other length must fit Timestamp.valueOf's yyyy-[m]m-[d]d hh:mm:ss[.f...]
                // form.
                return s.length() == 10 ? asTimestamp(Date.valueOf(s)) : Timestamp.valueOf(s);
            } catch (IllegalArgumentException e) {
                throw cannotConvert(v, "a timestamp");
            }
        }
        throw cannotConvert(v, "a timestamp");
    }

    /**
     * The value as an instance of the class (null stays null), as getObject(int, Class) gives it.
     */
    static <T> T convert(Object v, Class<T> type) throws SQLException {
        // A null class fails with HY009 even when the value is null, since this check comes first.
        if (type == null) {
            throw new SQLException("No class given.", "HY009");
        }
        if (v == null) {
            // Null stays null for every class, so getObject(i, Integer.class) gives null where
            // getInt gives 0.
            return null;
        }
        Object r;
        if (type == String.class) {
            r = asString(v);
        } else if (type == Integer.class) {
            // The range checks in asLong make these narrowing casts exact; 40000 fails for
            // Short.class instead of wrapping.
            r = (int) asLong(v, Integer.MIN_VALUE, Integer.MAX_VALUE);
        } else if (type == Long.class) {
            r = asLong(v, Long.MIN_VALUE, Long.MAX_VALUE);
        } else if (type == Short.class) {
            r = (short) asLong(v, Short.MIN_VALUE, Short.MAX_VALUE);
        } else if (type == Byte.class) {
            r = (byte) asLong(v, Byte.MIN_VALUE, Byte.MAX_VALUE);
        } else if (type == Boolean.class) {
            r = asBoolean(v);
        } else if (type == BigDecimal.class) {
            r = asBigDecimal(v);
        } else if (type == Double.class) {
            r = asDouble(v);
        } else if (type == Float.class) {
            // The double narrows to float, which can round, and doubles beyond float range become
            // infinite.
            r = (float) asDouble(v);
        } else if (type == byte[].class) {
            r = asBytes(v);
        } else if (type == Date.class) {
            r = asDate(v);
        } else if (type == Time.class) {
            r = asTime(v);
        } else if (type == Timestamp.class) {
            r = asTimestamp(v);
        } else if (type == LocalDate.class) {
            // The java.time branches reuse the java.sql conversions, so the same string formats
            // and zone rules apply.
            r = asDate(v).toLocalDate();
        } else if (type == LocalTime.class) {
            // A Timestamp goes straight to LocalTime so its nanoseconds survive; asTime would keep
            // only whole milliseconds.
            r = v instanceof Timestamp ? ((Timestamp) v).toLocalDateTime().toLocalTime() : asTime(v).toLocalTime();
        } else if (type == LocalDateTime.class) {
            r = asTimestamp(v).toLocalDateTime();
        } else if (type.isInstance(v)) {
            r = v;
        } else {
            throw cannotConvert(v, type.getName());
        }
        // The cast succeeds because each branch yields the boxed type of its class.
        return type.cast(r);
    }

    /**
     * A local date or time read in the calendar's time zone instead of the JVM's.
     */
    private static long inZone(java.util.Date v, Calendar cal) {
        // Takes the wall-clock fields the instant shows in the JVM's default zone, as
        // Timestamp.toLocalDateTime reads them.
        LocalDateTime local = new Timestamp(v.getTime()).toLocalDateTime();
        // Reinterprets those fields in the calendar's zone: a value showing 12:00 in the JVM's
        // zone, with a calendar at UTC+2, becomes the instant of 12:00 at UTC+2, which is 10:00
        // UTC; with the JVM at UTC that is 7,200,000 ms earlier.
        return local.atZone(cal.getTimeZone().toZoneId()).toInstant().toEpochMilli();
    }

    static Date asDate(Object v, Calendar cal) throws SQLException {
        Date d = asDate(v);
        // A null calendar leaves the value as asDate gives it; only the calendar's zone is used,
        // none of its other fields.
        return d == null || cal == null ? d : new Date(inZone(d, cal));
    }

    static Time asTime(Object v, Calendar cal) throws SQLException {
        Time t = asTime(v);
        return t == null || cal == null ? t : new Time(inZone(t, cal));
    }

    static Timestamp asTimestamp(Object v, Calendar cal) throws SQLException {
        Timestamp t = asTimestamp(v);
        if (t == null || cal == null) {
            return t;
        }
        Timestamp r = new Timestamp(inZone(t, cal));
        // inZone goes through whole milliseconds, so the original nanoseconds are put back to keep
        // sub-millisecond digits: .123456789 seconds survive instead of becoming .123.
        r.setNanos(t.getNanos());
        return r;
    }

    // ------------------------------------------------------------------ getters by index

    @Override public String getString(int i) throws SQLException { return asString(value(i)); }
    /**
     * The primitive getters give false or 0 for SQL NULL through the converters; callers tell it
     * from a real value with wasNull().
     */
    @Override public boolean getBoolean(int i) throws SQLException { return asBoolean(value(i)); }
    @Override public byte getByte(int i) throws SQLException { return (byte) asLong(value(i), Byte.MIN_VALUE, Byte.MAX_VALUE); }
    @Override public short getShort(int i) throws SQLException { return (short) asLong(value(i), Short.MIN_VALUE, Short.MAX_VALUE); }
    @Override public int getInt(int i) throws SQLException { return (int) asLong(value(i), Integer.MIN_VALUE, Integer.MAX_VALUE); }
    @Override public long getLong(int i) throws SQLException { return asLong(value(i), Long.MIN_VALUE, Long.MAX_VALUE); }
    @Override public float getFloat(int i) throws SQLException { return (float) asDouble(value(i)); }
    @Override public double getDouble(int i) throws SQLException { return asDouble(value(i)); }
    @Override public BigDecimal getBigDecimal(int i) throws SQLException { return asBigDecimal(value(i)); }
    @Override public byte[] getBytes(int i) throws SQLException { return asBytes(value(i)); }
    @Override public Date getDate(int i) throws SQLException { return asDate(value(i)); }
    @Override public Time getTime(int i) throws SQLException { return asTime(value(i)); }
    @Override public Timestamp getTimestamp(int i) throws SQLException { return asTimestamp(value(i)); }
    /**
     * Returns the source's raw object with no conversion.
     */
    @Override public Object getObject(int i) throws SQLException { return value(i); }
    @Override public <T> T getObject(int i, Class<T> type) throws SQLException { return convert(value(i), type); }
    /**
     * National-character reads are the same as ordinary string reads.
     */
    @Override public String getNString(int i) throws SQLException { return getString(i); }

    @Override
    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
        // Reads through the one-argument getter, so wasNull and the conversion rules are the same.
        BigDecimal d = getBigDecimal(i);
        // HALF_UP rounding: 2.345 at scale 2 gives 2.35 and 2.344 gives 2.34; a negative scale
        // rounds left of the point.
        return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        // A null or empty map is the same as no map; only a map with entries fails.
        if (map != null && !map.isEmpty()) {
            // This check runs before the open and row checks, so a non-empty map fails even on a
            // closed result set.
            throw new SQLFeatureNotSupportedException("Type maps are not supported.");
        }
        return getObject(i);
    }

    @Override public Date getDate(int i, Calendar cal) throws SQLException { return asDate(value(i), cal); }
    @Override public Time getTime(int i, Calendar cal) throws SQLException { return asTime(value(i), cal); }
    @Override public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return asTimestamp(value(i), cal); }

    @Override
    public InputStream getBinaryStream(int i) throws SQLException {
        // A new stream over the value's bytes on each call; null for SQL NULL.
        byte[] b = getBytes(i);
        return b == null ? null : new ByteArrayInputStream(b);
    }

    @Override
    public InputStream getAsciiStream(int i) throws SQLException {
        String s = getString(i);
        // Encoded as US-ASCII, so each character outside it becomes '?'.
        return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Override
    @SuppressWarnings("deprecation")
    public InputStream getUnicodeStream(int i) throws SQLException {
        // Fails even when the column is null or the set is closed.
        throw new SQLFeatureNotSupportedException();
    }

    @Override
    public Reader getCharacterStream(int i) throws SQLException {
        String s = getString(i);
        // The reader covers the asString text of any column type, so a number column gives its
        // digits.
        return s == null ? null : new StringReader(s);
    }

    @Override public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }

    // ------------------------------------------------------------------ getters by label

    @Override public String getString(String c) throws SQLException { return getString(findColumn(c)); }
    /**
     * Each label getter resolves the index with findColumn on every call and then runs the index
     * getter, so the open check, row check and wasNull behave the same.
     */
    @Override public boolean getBoolean(String c) throws SQLException { return getBoolean(findColumn(c)); }
    @Override public byte getByte(String c) throws SQLException { return getByte(findColumn(c)); }
    @Override public short getShort(String c) throws SQLException { return getShort(findColumn(c)); }
    @Override public int getInt(String c) throws SQLException { return getInt(findColumn(c)); }
    @Override public long getLong(String c) throws SQLException { return getLong(findColumn(c)); }
    @Override public float getFloat(String c) throws SQLException { return getFloat(findColumn(c)); }
    @Override public double getDouble(String c) throws SQLException { return getDouble(findColumn(c)); }
    @Override public BigDecimal getBigDecimal(String c) throws SQLException { return getBigDecimal(findColumn(c)); }
    @Override @SuppressWarnings("deprecation") public BigDecimal getBigDecimal(String c, int scale) throws SQLException { return getBigDecimal(findColumn(c), scale); }
    @Override public byte[] getBytes(String c) throws SQLException { return getBytes(findColumn(c)); }
    @Override public Date getDate(String c) throws SQLException { return getDate(findColumn(c)); }
    @Override public Time getTime(String c) throws SQLException { return getTime(findColumn(c)); }
    @Override public Timestamp getTimestamp(String c) throws SQLException { return getTimestamp(findColumn(c)); }
    @Override public Date getDate(String c, Calendar cal) throws SQLException { return getDate(findColumn(c), cal); }
    @Override public Time getTime(String c, Calendar cal) throws SQLException { return getTime(findColumn(c), cal); }
    @Override public Timestamp getTimestamp(String c, Calendar cal) throws SQLException { return getTimestamp(findColumn(c), cal); }
    @Override public Object getObject(String c) throws SQLException { return getObject(findColumn(c)); }
    @Override public <T> T getObject(String c, Class<T> type) throws SQLException { return getObject(findColumn(c), type); }
    @Override public Object getObject(String c, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(c), map); }
    @Override public String getNString(String c) throws SQLException { return getNString(findColumn(c)); }
    @Override public InputStream getBinaryStream(String c) throws SQLException { return getBinaryStream(findColumn(c)); }
    @Override public InputStream getAsciiStream(String c) throws SQLException { return getAsciiStream(findColumn(c)); }
    @Override @SuppressWarnings("deprecation") public InputStream getUnicodeStream(String c) throws SQLException { return getUnicodeStream(findColumn(c)); }
    @Override public Reader getCharacterStream(String c) throws SQLException { return getCharacterStream(findColumn(c)); }
    @Override public Reader getNCharacterStream(String c) throws SQLException { return getNCharacterStream(findColumn(c)); }

    // ------------------------------------------------------------------ cursor and properties

    @Override
    public SQLWarning getWarnings() throws SQLException {
        checkOpen();
        // The source's warnings are returned until clearWarnings(); after it, null is returned
        // even if the source gains new ones.
        return warningsCleared ? null : source.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        checkOpen();
        // Only this result set's view is cleared; the source's warnings remain.
        warningsCleared = true;
    }

    @Override public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * After the end it reports 0, as JDBC asks, though the row counter still holds the count.
     */
    @Override public int getRow() throws SQLException { checkOpen(); return afterLast ? 0 : row; }
    /**
     * True only while on the first row: before next() row is 0, and after the end afterLast is
     * set.
     */
    @Override public boolean isFirst() throws SQLException { checkOpen(); return row == 1 && !afterLast; }
    /**
     * False for an empty result, since row stays 0 when the first next() already returns false.
     */
    @Override public boolean isAfterLast() throws SQLException { checkOpen(); return afterLast && row > 0; }
    @Override public boolean isBeforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public boolean isLast() throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * Every scrolling call fails; the cursor moves only through next().
     */
    @Override public void beforeFirst() throws SQLException { throw new SQLFeatureNotSupportedException("The result set is forward only."); }
    @Override public void afterLast() throws SQLException { throw new SQLFeatureNotSupportedException("The result set is forward only."); }
    @Override public boolean first() throws SQLException { throw new SQLFeatureNotSupportedException("The result set is forward only."); }
    @Override public boolean last() throws SQLException { throw new SQLFeatureNotSupportedException("The result set is forward only."); }
    @Override public boolean absolute(int r) throws SQLException { throw new SQLFeatureNotSupportedException("The result set is forward only."); }
    @Override public boolean relative(int r) throws SQLException { throw new SQLFeatureNotSupportedException("The result set is forward only."); }
    @Override public boolean previous() throws SQLException { throw new SQLFeatureNotSupportedException("The result set is forward only."); }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        checkOpen();
        // Only FETCH_FORWARD is accepted; HY024 is the invalid-attribute-value state.
        if (direction != FETCH_FORWARD) {
            throw new SQLException("The result set is forward only.", "HY024");
        }
    }

    @Override public int getFetchDirection() throws SQLException { checkOpen(); return FETCH_FORWARD; }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        checkOpen();
        // Zero is allowed and means no hint; negative sizes fail.
        if (rows < 0) {
            throw new SQLException("The fetch size is negative.", "HY024");
        }
        fetchSize = rows;
    }

    @Override public int getFetchSize() throws SQLException { checkOpen(); return fetchSize; }
    @Override public int getType() throws SQLException { checkOpen(); return TYPE_FORWARD_ONLY; }
    @Override public int getConcurrency() throws SQLException { checkOpen(); return CONCUR_READ_ONLY; }
    @Override public int getHoldability() throws SQLException { checkOpen(); return HOLD_CURSORS_OVER_COMMIT; }
    /**
     * Null when the connection made the result set.
     */
    @Override public Statement getStatement() throws SQLException { checkOpen(); return statement; }

    // ------------------------------------------------------------------ not supported: other types, updates

    @Override public Ref getRef(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * These getters fail for every column, whatever its value, by index or by label.
     */
    @Override public Blob getBlob(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Clob getClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Array getArray(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public URL getURL(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public RowId getRowId(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public NClob getNClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public SQLXML getSQLXML(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Ref getRef(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Blob getBlob(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Clob getClob(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Array getArray(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public URL getURL(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public RowId getRowId(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public NClob getNClob(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public SQLXML getSQLXML(String c) throws SQLException { throw new SQLFeatureNotSupportedException(); }

    /**
     * Created fresh for each call and thrown by the caller, so its stack trace starts in the
     * update method.
     */
    private static SQLException readOnly() {
        return new SQLFeatureNotSupportedException("The result set is read only.");
    }

    /**
     * Row-state queries fail too, as a read-only set has no changes to report.
     */
    @Override public boolean rowUpdated() throws SQLException { throw readOnly(); }
    @Override public boolean rowInserted() throws SQLException { throw readOnly(); }
    @Override public boolean rowDeleted() throws SQLException { throw readOnly(); }
    @Override public void insertRow() throws SQLException { throw readOnly(); }
    @Override public void updateRow() throws SQLException { throw readOnly(); }
    @Override public void deleteRow() throws SQLException { throw readOnly(); }
    @Override public void refreshRow() throws SQLException { throw readOnly(); }
    @Override public void cancelRowUpdates() throws SQLException { throw readOnly(); }
    @Override public void moveToInsertRow() throws SQLException { throw readOnly(); }
    @Override public void moveToCurrentRow() throws SQLException { throw readOnly(); }
    /**
     * Every update method fails the same way, by index or by label.
     */
    @Override public void updateNull(int i) throws SQLException { throw readOnly(); }
    @Override public void updateBoolean(int i, boolean x) throws SQLException { throw readOnly(); }
    @Override public void updateByte(int i, byte x) throws SQLException { throw readOnly(); }
    @Override public void updateShort(int i, short x) throws SQLException { throw readOnly(); }
    @Override public void updateInt(int i, int x) throws SQLException { throw readOnly(); }
    @Override public void updateLong(int i, long x) throws SQLException { throw readOnly(); }
    @Override public void updateFloat(int i, float x) throws SQLException { throw readOnly(); }
    @Override public void updateDouble(int i, double x) throws SQLException { throw readOnly(); }
    @Override public void updateBigDecimal(int i, BigDecimal x) throws SQLException { throw readOnly(); }
    @Override public void updateString(int i, String x) throws SQLException { throw readOnly(); }
    @Override public void updateBytes(int i, byte[] x) throws SQLException { throw readOnly(); }
    @Override public void updateDate(int i, Date x) throws SQLException { throw readOnly(); }
    @Override public void updateTime(int i, Time x) throws SQLException { throw readOnly(); }
    @Override public void updateTimestamp(int i, Timestamp x) throws SQLException { throw readOnly(); }
    @Override public void updateAsciiStream(int i, InputStream x, int length) throws SQLException { throw readOnly(); }
    @Override public void updateBinaryStream(int i, InputStream x, int length) throws SQLException { throw readOnly(); }
    @Override public void updateCharacterStream(int i, Reader x, int length) throws SQLException { throw readOnly(); }
    @Override public void updateObject(int i, Object x, int scale) throws SQLException { throw readOnly(); }
    @Override public void updateObject(int i, Object x) throws SQLException { throw readOnly(); }
    @Override public void updateRef(int i, Ref x) throws SQLException { throw readOnly(); }
    @Override public void updateBlob(int i, Blob x) throws SQLException { throw readOnly(); }
    @Override public void updateClob(int i, Clob x) throws SQLException { throw readOnly(); }
    @Override public void updateArray(int i, Array x) throws SQLException { throw readOnly(); }
    @Override public void updateRowId(int i, RowId x) throws SQLException { throw readOnly(); }
    @Override public void updateNString(int i, String x) throws SQLException { throw readOnly(); }
    @Override public void updateNClob(int i, NClob x) throws SQLException { throw readOnly(); }
    @Override public void updateSQLXML(int i, SQLXML x) throws SQLException { throw readOnly(); }
    @Override public void updateNCharacterStream(int i, Reader x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateAsciiStream(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateBinaryStream(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateCharacterStream(int i, Reader x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateBlob(int i, InputStream x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateClob(int i, Reader x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateNClob(int i, Reader x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateNCharacterStream(int i, Reader x) throws SQLException { throw readOnly(); }
    @Override public void updateAsciiStream(int i, InputStream x) throws SQLException { throw readOnly(); }
    @Override public void updateBinaryStream(int i, InputStream x) throws SQLException { throw readOnly(); }
    @Override public void updateCharacterStream(int i, Reader x) throws SQLException { throw readOnly(); }
    @Override public void updateBlob(int i, InputStream x) throws SQLException { throw readOnly(); }
    @Override public void updateClob(int i, Reader x) throws SQLException { throw readOnly(); }
    @Override public void updateNClob(int i, Reader x) throws SQLException { throw readOnly(); }
    @Override public void updateNull(String c) throws SQLException { throw readOnly(); }
    @Override public void updateBoolean(String c, boolean x) throws SQLException { throw readOnly(); }
    @Override public void updateByte(String c, byte x) throws SQLException { throw readOnly(); }
    @Override public void updateShort(String c, short x) throws SQLException { throw readOnly(); }
    @Override public void updateInt(String c, int x) throws SQLException { throw readOnly(); }
    @Override public void updateLong(String c, long x) throws SQLException { throw readOnly(); }
    @Override public void updateFloat(String c, float x) throws SQLException { throw readOnly(); }
    @Override public void updateDouble(String c, double x) throws SQLException { throw readOnly(); }
    @Override public void updateBigDecimal(String c, BigDecimal x) throws SQLException { throw readOnly(); }
    @Override public void updateString(String c, String x) throws SQLException { throw readOnly(); }
    @Override public void updateBytes(String c, byte[] x) throws SQLException { throw readOnly(); }
    @Override public void updateDate(String c, Date x) throws SQLException { throw readOnly(); }
    @Override public void updateTime(String c, Time x) throws SQLException { throw readOnly(); }
    @Override public void updateTimestamp(String c, Timestamp x) throws SQLException { throw readOnly(); }
    @Override public void updateAsciiStream(String c, InputStream x, int length) throws SQLException { throw readOnly(); }
    @Override public void updateBinaryStream(String c, InputStream x, int length) throws SQLException { throw readOnly(); }
    @Override public void updateCharacterStream(String c, Reader x, int length) throws SQLException { throw readOnly(); }
    @Override public void updateObject(String c, Object x, int scale) throws SQLException { throw readOnly(); }
    @Override public void updateObject(String c, Object x) throws SQLException { throw readOnly(); }
    @Override public void updateRef(String c, Ref x) throws SQLException { throw readOnly(); }
    @Override public void updateBlob(String c, Blob x) throws SQLException { throw readOnly(); }
    @Override public void updateClob(String c, Clob x) throws SQLException { throw readOnly(); }
    @Override public void updateArray(String c, Array x) throws SQLException { throw readOnly(); }
    @Override public void updateRowId(String c, RowId x) throws SQLException { throw readOnly(); }
    @Override public void updateNString(String c, String x) throws SQLException { throw readOnly(); }
    @Override public void updateNClob(String c, NClob x) throws SQLException { throw readOnly(); }
    @Override public void updateSQLXML(String c, SQLXML x) throws SQLException { throw readOnly(); }
    @Override public void updateNCharacterStream(String c, Reader x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateAsciiStream(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateBinaryStream(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateCharacterStream(String c, Reader x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateBlob(String c, InputStream x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateClob(String c, Reader x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateNClob(String c, Reader x, long length) throws SQLException { throw readOnly(); }
    @Override public void updateNCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
    @Override public void updateAsciiStream(String c, InputStream x) throws SQLException { throw readOnly(); }
    @Override public void updateBinaryStream(String c, InputStream x) throws SQLException { throw readOnly(); }
    @Override public void updateCharacterStream(String c, Reader x) throws SQLException { throw readOnly(); }
    @Override public void updateBlob(String c, InputStream x) throws SQLException { throw readOnly(); }
    @Override public void updateClob(String c, Reader x) throws SQLException { throw readOnly(); }
    @Override public void updateNClob(String c, Reader x) throws SQLException { throw readOnly(); }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself unwraps: to any class or interface it is an instance of, such as
        // ResultSet.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        // No SQLState is given for this failure.
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Agrees with unwrap: true exactly when unwrap would succeed.
        return iface.isInstance(this);
    }
}
