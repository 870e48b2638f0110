/*
 * Turns a caller's procedure call into the text the server runs and maps the caller's 1-based
 * marker numbers onto the server's. When the call begins with "? =", that marker is cut from the
 * text, and shift moves every later index down by one, both when values are bound through the
 * superclass's set and when output values are read back from result. registerOutParameter records
 * which markers are outputs and binds NULL for any the caller leaves unset, and those
 * registrations outlive clearParameters. Every output getter goes through one of the two output
 * methods, which also record wasNull; registering or setting by name throws.
 */
package RalmeRa;

import DalleVia.ProcedureResult;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The driver's CallableStatement: a prepared procedure call ({call p(?, ?)}, {? = call p(?)} or
 * EXEC p ?, ?) whose output parameters and return status are read once it has run. The markers
 * are the procedure's parameters in declaration order; the ? of "? =" is the return status, which
 * is kept here and not sent. The rows come as procedure result sets; the output values follow
 * them, so reading an output value reads past the rows not yet read.
 */
public class CallableProcedureStatement extends JdbcPreparedStatement implements CallableStatement {
    /** The "? =" of the return status, after an optional '{'. */
    private static final Pattern RETURN_STATUS = Pattern.compile("^(\\s*\\{?\\s*)\\?\\s*=\\s*");

    /** 1 when the first marker is the return status, else 0. */
    private final int shift;
    /** Per marker (1-based): registered as output; set by a setter. */
    private boolean[] out = new boolean[0];
    /**
     * Holds, at index - 1, the java.sql.Types code the marker was registered with, which is the
     * type setUnset binds NULL as; it stays 0 for markers never registered. All three arrays keep
     * the same length, since grow resizes them together and clearParameters rebuilds given at
     * out's length.
     */
    private int[] outTypes = new int[0];
    /**
     * A slot is set to true only by a caller's setter, never by setUnset, so a NULL bound for an
     * output does not count as a given value.
     */
    private boolean[] given = new boolean[0];
    /**
     * Whether the last output value read was NULL; only the output methods change it, so it is
     * false until the first getter runs.
     */
    private boolean wasNull;

    /**
     * The superclass gets the text with the return-status marker cut, so its marker count and
     * numbering are the server's; shift is then taken from the caller's text with the same
     * pattern, because the super call has to come first and so cannot use an instance field.
     */
    public CallableProcedureStatement(String sql, JdbcConnection connection, int type, int concurrency, int holdability) throws SQLException {
        super(withoutReturnStatus(sql), connection, type, concurrency, holdability, NO_GENERATED_KEYS);
        this.shift = RETURN_STATUS.matcher(sql).find() ? 1 : 0;
    }

    /**
     * The call as the server gets it: without the "? =" of the return status.
     */
    private static String withoutReturnStatus(String sql) {
        // The ^ anchor means only a leading "? =" is cut. For "{? = call p(?, ?)}", group 1 is "{"
        // and the match ends just before "call", giving "{call p(?, ?)}"; for "? = call p" the
        // result is "call p". Text without the prefix is returned as given.
        Matcher m = RETURN_STATUS.matcher(sql);
        return m.find() ? m.group(1) + sql.substring(m.end()) : sql;
    }

    /**
     * Widens all three arrays together to index entries, padding with false and 0, so that index -
     * 1 is a valid slot; they never shrink. Registering marker 5 on a fresh statement makes each
     * array 5 long.
     */
    private void grow(int index) {
        if (index > out.length) {
            out = Arrays.copyOf(out, index);
            outTypes = Arrays.copyOf(outTypes, index);
            given = Arrays.copyOf(given, index);
        }
    }

    /**
     * True only for caller index 1, and only when the call began with "? =".
     */
    private boolean isReturnStatus(int index) {
        return shift == 1 && index == 1;
    }

    /**
     * Sets a marker of the call; the markers after the return status move down by one.
     */
    @Override
    protected void set(int index, int sqlType, Object value) throws SQLException {
        // The return status has no marker in the server's text, so a value for it is refused with
        // SQLState 07009.
        if (isReturnStatus(index)) {
            throw new SQLException("Parameter 1 is the return status; it takes no value.", "07009");
        }
        // super.set runs first, so an index it rejects leaves the arrays and given as they were.
        // For "{? = call p(?, ?)}", caller index 3 is bound as the server's marker 2.
        super.set(index - shift, sqlType, value);
        grow(index);
        given[index - 1] = true;
    }

    /**
     * An output parameter the caller gives no value goes as NULL.
     */
    private void setUnset(int index) throws SQLException {
        // Calls super.set and not this class's set, so given stays false: a later caller setter
        // still replaces this NULL, and clearParameters binds it again. The arrays must already
        // reach index, which both callers ensure; the return status is skipped because the server
        // has no marker for it.
        if (!isReturnStatus(index) && !given[index - 1]) {
            super.set(index - shift, outTypes[index - 1], null);
        }
    }

    @Override
    public void clearParameters() throws SQLException {
        // The superclass drops every binding, including the NULLs bound for outputs. given is then
        // reset to all false at the current length, and each registered output gets its NULL back,
        // so registrations survive while the caller's values do not.
        super.clearParameters();
        given = new boolean[out.length];
        for (int i = 1; i <= out.length; i++) {
            if (out[i - 1]) {
                setUnset(i);
            }
        }
    }

    @Override
    public void registerOutParameter(int index, int sqlType) throws SQLException {
        // Only a lower bound is checked here; the arrays grow to whatever index is given.
        checkOpen();
        if (index < 1) {
            throw new SQLException("The parameter index " + index + " is out of range.", "07009");
        }
        grow(index);
        out[index - 1] = true;
        outTypes[index - 1] = sqlType;
        // Registering the same marker again replaces its type and, if the caller gave no value,
        // binds NULL again with the new type. For the return status only the flag and type are
        // stored.
        setUnset(index);
    }

    @Override
    public void registerOutParameter(int index, int sqlType, int scale) throws SQLException {
        // The scale is not kept; this is the same registration as the two-argument form.
        registerOutParameter(index, sqlType);
    }

    @Override
    public void registerOutParameter(int index, int sqlType, String typeName) throws SQLException {
        // The type name is not kept either.
        registerOutParameter(index, sqlType);
    }

    /**
     * The value of a registered output parameter, or the return status; sets wasNull.
     */
    private Object output(int index) throws SQLException {
        checkOpen();
        // An index past the arrays, or one registerOutParameter never flagged, throws 07009 before
        // anything is read.
        if (index < 1 || index > out.length || !out[index - 1]) {
            throw new SQLException("Parameter " + index + " was not registered as an output parameter.", "07009");
        }
        // Until result holds a ProcedureResult this throws with SQLState HY010.
        if (!(result instanceof ProcedureResult)) {
            throw new SQLException("The call has not run.", "HY010");
        }
        ProcedureResult r = (ProcedureResult) result;
        // index - shift - 1 is the 0-based position of the marker in the server's text: for "{? =
        // call p(?, ?)}", caller index 3 reads position 1, while caller index 1 reads the return
        // status instead.
        Object v = isReturnStatus(index) ? r.getReturnStatus() : r.getParameterValue(index - shift - 1);
        wasNull = v == null;
        return v;
    }

    /**
     * The value of an output parameter by its name (with or without '@'); sets wasNull.
     */
    private Object output(String name) throws SQLException {
        checkOpen();
        if (!(result instanceof ProcedureResult)) {
            throw new SQLException("The call has not run.", "HY010");
        }
        // Unlike the index form, nothing checks a registration; whether the name resolves is left
        // to ProcedureResult.
        Object v = ((ProcedureResult) result).getOutputValue(name);
        wasNull = v == null;
        return v;
    }

    @Override
    public boolean wasNull() throws SQLException {
        // Reports the last value read through either output method, whichever getter converted it
        // afterwards.
        checkOpen();
        return wasNull;
    }

    /**
     * A null or empty map is accepted and the value comes back unchanged; a map with any entry
     * makes the call throw SQLFeatureNotSupportedException.
     */
    private static Object noTypeMap(Object v, Map<String, Class<?>> map) throws SQLException {
        if (map != null && !map.isEmpty()) {
            throw new SQLFeatureNotSupportedException("Type maps are not supported.");
        }
        return v;
    }

    // ------------------------------------------------------------------ getters by index

    @Override public String getString(int i) throws SQLException { return JdbcResultSet.asString(output(i)); }
    @Override public boolean getBoolean(int i) throws SQLException { return JdbcResultSet.asBoolean(output(i)); }
    /**
     * The narrow integer getters pass their type's bounds to asLong and cast the long it returns;
     * getLong passes the full long range.
     */
    @Override public byte getByte(int i) throws SQLException { return (byte) JdbcResultSet.asLong(output(i), Byte.MIN_VALUE, Byte.MAX_VALUE); }
    @Override public short getShort(int i) throws SQLException { return (short) JdbcResultSet.asLong(output(i), Short.MIN_VALUE, Short.MAX_VALUE); }
    @Override public int getInt(int i) throws SQLException { return (int) JdbcResultSet.asLong(output(i), Integer.MIN_VALUE, Integer.MAX_VALUE); }
    @Override public long getLong(int i) throws SQLException { return JdbcResultSet.asLong(output(i), Long.MIN_VALUE, Long.MAX_VALUE); }
    /**
     * The double from asDouble is narrowed to float by a plain cast.
     */
    @Override public float getFloat(int i) throws SQLException { return (float) JdbcResultSet.asDouble(output(i)); }
    @Override public double getDouble(int i) throws SQLException { return JdbcResultSet.asDouble(output(i)); }
    @Override public BigDecimal getBigDecimal(int i) throws SQLException { return JdbcResultSet.asBigDecimal(output(i)); }
    @Override public byte[] getBytes(int i) throws SQLException { return JdbcResultSet.asBytes(output(i)); }
    @Override public Date getDate(int i) throws SQLException { return JdbcResultSet.asDate(output(i)); }
    @Override public Time getTime(int i) throws SQLException { return JdbcResultSet.asTime(output(i)); }
    @Override public Timestamp getTimestamp(int i) throws SQLException { return JdbcResultSet.asTimestamp(output(i)); }
    @Override public Date getDate(int i, Calendar cal) throws SQLException { return JdbcResultSet.asDate(output(i), cal); }
    @Override public Time getTime(int i, Calendar cal) throws SQLException { return JdbcResultSet.asTime(output(i), cal); }
    @Override public Timestamp getTimestamp(int i, Calendar cal) throws SQLException { return JdbcResultSet.asTimestamp(output(i), cal); }
    /**
     * The value comes back as ProcedureResult holds it, with no conversion.
     */
    @Override public Object getObject(int i) throws SQLException { return output(i); }
    @Override public <T> T getObject(int i, Class<T> type) throws SQLException { return JdbcResultSet.convert(output(i), type); }
    @Override public Object getObject(int i, Map<String, Class<?>> map) throws SQLException { return noTypeMap(output(i), map); }
    /**
     * The N variants are the plain ones: getNString is getString, and getNCharacterStream is
     * getCharacterStream.
     */
    @Override public String getNString(int i) throws SQLException { return getString(i); }

    @Override
    public Reader getCharacterStream(int i) throws SQLException {
        // A NULL value gives a null Reader, not an empty one; otherwise the reader walks a string
        // that is already fully in memory.
        String s = getString(i);
        return s == null ? null : new java.io.StringReader(s);
    }

    @Override public Reader getNCharacterStream(int i) throws SQLException { return getCharacterStream(i); }

    @Override
    @SuppressWarnings("deprecation")
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
        // HALF_UP rounds the converted value to the requested scale: 2.345 at scale 2 becomes 2.35
        // and 2.344 becomes 2.34, while 2.5 at scale 3 becomes 2.500. A NULL value stays null.
        BigDecimal d = getBigDecimal(i);
        return d == null ? null : d.setScale(scale, RoundingMode.HALF_UP);
    }

    // ------------------------------------------------------------------ getters by name

    @Override public String getString(String n) throws SQLException { return JdbcResultSet.asString(output(n)); }
    /**
     * The named getters mirror the index getters but go through output(String), so they need no
     * earlier registerOutParameter call.
     */
    @Override public boolean getBoolean(String n) throws SQLException { return JdbcResultSet.asBoolean(output(n)); }
    @Override public byte getByte(String n) throws SQLException { return (byte) JdbcResultSet.asLong(output(n), Byte.MIN_VALUE, Byte.MAX_VALUE); }
    @Override public short getShort(String n) throws SQLException { return (short) JdbcResultSet.asLong(output(n), Short.MIN_VALUE, Short.MAX_VALUE); }
    @Override public int getInt(String n) throws SQLException { return (int) JdbcResultSet.asLong(output(n), Integer.MIN_VALUE, Integer.MAX_VALUE); }
    @Override public long getLong(String n) throws SQLException { return JdbcResultSet.asLong(output(n), Long.MIN_VALUE, Long.MAX_VALUE); }
    @Override public float getFloat(String n) throws SQLException { return (float) JdbcResultSet.asDouble(output(n)); }
    @Override public double getDouble(String n) throws SQLException { return JdbcResultSet.asDouble(output(n)); }
    @Override public BigDecimal getBigDecimal(String n) throws SQLException { return JdbcResultSet.asBigDecimal(output(n)); }
    @Override public byte[] getBytes(String n) throws SQLException { return JdbcResultSet.asBytes(output(n)); }
    @Override public Date getDate(String n) throws SQLException { return JdbcResultSet.asDate(output(n)); }
    @Override public Time getTime(String n) throws SQLException { return JdbcResultSet.asTime(output(n)); }
    @Override public Timestamp getTimestamp(String n) throws SQLException { return JdbcResultSet.asTimestamp(output(n)); }
    @Override public Date getDate(String n, Calendar cal) throws SQLException { return JdbcResultSet.asDate(output(n), cal); }
    @Override public Time getTime(String n, Calendar cal) throws SQLException { return JdbcResultSet.asTime(output(n), cal); }
    @Override public Timestamp getTimestamp(String n, Calendar cal) throws SQLException { return JdbcResultSet.asTimestamp(output(n), cal); }
    @Override public Object getObject(String n) throws SQLException { return output(n); }
    @Override public <T> T getObject(String n, Class<T> type) throws SQLException { return JdbcResultSet.convert(output(n), type); }
    @Override public Object getObject(String n, Map<String, Class<?>> map) throws SQLException { return noTypeMap(output(n), map); }
    @Override public String getNString(String n) throws SQLException { return getString(n); }

    @Override
    public Reader getCharacterStream(String n) throws SQLException {
        String s = getString(n);
        return s == null ? null : new java.io.StringReader(s);
    }

    @Override public Reader getNCharacterStream(String n) throws SQLException { return getCharacterStream(n); }

    // ------------------------------------------------------------------ not supported: other types, parameters by name

    private static SQLException byName() {
        // The exception is returned rather than thrown, so each caller writes throw byName() and
        // the compiler sees that the method cannot complete normally.
        return new SQLFeatureNotSupportedException("Parameters are given by index; only output values are read by name.");
    }

    /**
     * These types have no conversion here: each getter throws SQLFeatureNotSupportedException,
     * with no message, before output is reached, so wasNull keeps its last value.
     */
    @Override public Ref getRef(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Blob getBlob(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Clob getClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Array getArray(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public URL getURL(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public RowId getRowId(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public NClob getNClob(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public SQLXML getSQLXML(int i) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Ref getRef(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Blob getBlob(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Clob getClob(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public Array getArray(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public URL getURL(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public RowId getRowId(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public NClob getNClob(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    @Override public SQLXML getSQLXML(String n) throws SQLException { throw new SQLFeatureNotSupportedException(); }

    /**
     * Outputs are marked only through the index overloads of registerOutParameter.
     */
    @Override public void registerOutParameter(String n, int sqlType) throws SQLException { throw byName(); }
    @Override public void registerOutParameter(String n, int sqlType, int scale) throws SQLException { throw byName(); }
    @Override public void registerOutParameter(String n, int sqlType, String typeName) throws SQLException { throw byName(); }
    /**
     * Every named setter throws the same exception and binds nothing; values are bound only by
     * index.
     */
    @Override public void setURL(String n, URL x) throws SQLException { throw byName(); }
    @Override public void setNull(String n, int sqlType) throws SQLException { throw byName(); }
    @Override public void setNull(String n, int sqlType, String typeName) throws SQLException { throw byName(); }
    @Override public void setBoolean(String n, boolean x) throws SQLException { throw byName(); }
    @Override public void setByte(String n, byte x) throws SQLException { throw byName(); }
    @Override public void setShort(String n, short x) throws SQLException { throw byName(); }
    @Override public void setInt(String n, int x) throws SQLException { throw byName(); }
    @Override public void setLong(String n, long x) throws SQLException { throw byName(); }
    @Override public void setFloat(String n, float x) throws SQLException { throw byName(); }
    @Override public void setDouble(String n, double x) throws SQLException { throw byName(); }
    @Override public void setBigDecimal(String n, BigDecimal x) throws SQLException { throw byName(); }
    @Override public void setString(String n, String x) throws SQLException { throw byName(); }
    @Override public void setNString(String n, String x) throws SQLException { throw byName(); }
    @Override public void setBytes(String n, byte[] x) throws SQLException { throw byName(); }
    @Override public void setDate(String n, Date x) throws SQLException { throw byName(); }
    @Override public void setTime(String n, Time x) throws SQLException { throw byName(); }
    @Override public void setTimestamp(String n, Timestamp x) throws SQLException { throw byName(); }
    @Override public void setDate(String n, Date x, Calendar cal) throws SQLException { throw byName(); }
    @Override public void setTime(String n, Time x, Calendar cal) throws SQLException { throw byName(); }
    @Override public void setTimestamp(String n, Timestamp x, Calendar cal) throws SQLException { throw byName(); }
    @Override public void setObject(String n, Object x) throws SQLException { throw byName(); }
    @Override public void setObject(String n, Object x, int sqlType) throws SQLException { throw byName(); }
    @Override public void setObject(String n, Object x, int sqlType, int scale) throws SQLException { throw byName(); }
    @Override public void setAsciiStream(String n, InputStream x) throws SQLException { throw byName(); }
    @Override public void setAsciiStream(String n, InputStream x, int length) throws SQLException { throw byName(); }
    @Override public void setAsciiStream(String n, InputStream x, long length) throws SQLException { throw byName(); }
    @Override public void setBinaryStream(String n, InputStream x) throws SQLException { throw byName(); }
    @Override public void setBinaryStream(String n, InputStream x, int length) throws SQLException { throw byName(); }
    @Override public void setBinaryStream(String n, InputStream x, long length) throws SQLException { throw byName(); }
    @Override public void setCharacterStream(String n, Reader x) throws SQLException { throw byName(); }
    @Override public void setCharacterStream(String n, Reader x, int length) throws SQLException { throw byName(); }
    @Override public void setCharacterStream(String n, Reader x, long length) throws SQLException { throw byName(); }
    @Override public void setNCharacterStream(String n, Reader x) throws SQLException { throw byName(); }
    @Override public void setNCharacterStream(String n, Reader x, long length) throws SQLException { throw byName(); }
    /**
     * The RowId, NClob, Clob, Blob and SQLXML setters by name fail the same way, whatever value or
     * length they are given.
     */
    @Override public void setRowId(String n, RowId x) throws SQLException { throw byName(); }
    @Override public void setNClob(String n, NClob x) throws SQLException { throw byName(); }
    @Override public void setNClob(String n, Reader x) throws SQLException { throw byName(); }
    @Override public void setNClob(String n, Reader x, long length) throws SQLException { throw byName(); }
    @Override public void setClob(String n, Clob x) throws SQLException { throw byName(); }
    @Override public void setClob(String n, Reader x) throws SQLException { throw byName(); }
    @Override public void setClob(String n, Reader x, long length) throws SQLException { throw byName(); }
    @Override public void setBlob(String n, Blob x) throws SQLException { throw byName(); }
    @Override public void setBlob(String n, InputStream x) throws SQLException { throw byName(); }
    @Override public void setBlob(String n, InputStream x, long length) throws SQLException { throw byName(); }
    @Override public void setSQLXML(String n, SQLXML x) throws SQLException { throw byName(); }
}
