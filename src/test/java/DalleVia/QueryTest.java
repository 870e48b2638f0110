/*
 * Reads one row of values and one of nulls across many column types through typed getters,
 * getObject and ResultSetMetaData, including conversions between types and their failures. The
 * second test walks two results from one execute and applies setMaxRows; the third checks reads
 * before the first row, past the last column, by unknown name and after close. Rows are keyed by
 * k, the only non-null column, so ordering by k fixes which row is read first.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import org.junit.jupiter.api.Test;

/** J5 queries: typed getters, getObject, ResultSetMetaData, several results. */
class QueryTest {
    @Test
    void readsEachTypeAndItsMetadata() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            // Every column but k allows nulls, which the metadata loop checks at index 18.
            s.executeUpdate("create table j5_types (i int null, bi bigint null, si smallint null, ti tinyint null, b bit null,"
                    + " n numeric(10,2) null, d decimal(8,3) null, f float null, r real null, m money null, c char(5) null,"
                    + " vc varchar(11) null, tx text null, bn binary(4) null, vb varbinary(10) null, dt date null, tm time null,"
                    + " dtm datetime null, k int not null)");
            s.executeUpdate("insert into j5_types values (-7, 9000000000, -300, 200, 1, 12.34, -1.5, 2.5, 3.25, 12.3456, 'ab',"
                    + " 'it''s Zürich', 'long text', 0x01020304, 0x0a0b, '2024-01-02', '13:14:15', '2024-01-02 03:04:05.120', 1)");
            s.executeUpdate("insert into j5_types values (null, null, null, null, null, null, null, null, null, null, null,"
                    + " null, null, null, null, null, null, null, 2)");
            ResultSet rs = s.executeQuery("select * from j5_types order by k");

            assertTrue(rs.next());
            assertEquals(-7, rs.getInt(1));
            // Column lookup ignores case, so BI finds bi.
            assertEquals(9000000000L, rs.getLong("BI"));
            assertEquals(-300, rs.getShort("si"));
            // A tinyint holding 200 is read as a short, matching the Short class getObject returns
            // for it.
            assertEquals(200, rs.getShort("ti"));
            assertTrue(rs.getBoolean("b"));
            assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("n"));
            assertEquals(new BigDecimal("-1.500"), rs.getBigDecimal("d"));
            assertEquals(2.5, rs.getDouble("f"));
            assertEquals(3.25f, rs.getFloat("r"));
            assertEquals(new BigDecimal("12.3456"), rs.getBigDecimal("m"));
            // char(5) pads 'ab' with three spaces.
            assertEquals("ab   ", rs.getString("c"));
            assertEquals("it's Zürich", rs.getString("vc"));  // two-byte ü in a column of 11 characters
            assertEquals("long text", rs.getString("tx"));
            assertArrayEquals(new byte[] {1, 2, 3, 4}, rs.getBytes("bn"));
            assertArrayEquals(new byte[] {10, 11}, rs.getBytes("vb"));
            assertEquals(Date.valueOf("2024-01-02"), rs.getDate("dt"));
            assertEquals(Time.valueOf("13:14:15"), rs.getTime("tm"));
            // The stored .120 seconds equal .12 as Timestamp nanoseconds.
            assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.12"), rs.getTimestamp("dtm"));
            // The last getter read a value, so wasNull is false.
            assertFalse(rs.wasNull());
            // Classes follow column order: tinyint maps to Short, money to BigDecimal, text to
            // String and binary types to byte[].
            Class<?>[] classes = {Integer.class, Long.class, Short.class, Short.class, Boolean.class, BigDecimal.class,
                BigDecimal.class, Double.class, Float.class, BigDecimal.class, String.class, String.class, String.class,
                byte[].class, byte[].class, Date.class, Time.class, Timestamp.class, Integer.class};
            for (int i = 0; i < classes.length; i++) {
                assertEquals(classes[i], rs.getObject(i + 1).getClass(), "column " + (i + 1));
            }
            // conversions between the types
            assertEquals("-7", rs.getString(1));
            // getInt truncates numeric 12.34 to 12, and the bit value 1 reads as int 1.
            assertEquals(12, rs.getInt("n"));
            assertEquals(1, rs.getInt("b"));
            assertEquals("12.34", rs.getString("n"));
            assertEquals(9000000000L, rs.getObject("bi", Long.class));
            // getDate on a datetime keeps only the date part.
            assertEquals(Date.valueOf("2024-01-02"), rs.getDate("dtm"));
            assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5, 120_000_000), rs.getObject("dtm", LocalDateTime.class));
            // Text that is not a number cannot be read as an int.
            assertThrows(SQLException.class, () -> rs.getInt("vc"));

            assertTrue(rs.next());
            // Columns 1 to 18 are null in the second row; column 19 is k.
            for (int i = 1; i <= 18; i++) {
                assertNull(rs.getObject(i), "column " + i);
                assertTrue(rs.wasNull());
            }
            // getInt on a null returns 0 and sets wasNull, and getBoolean on a null returns false.
            assertEquals(0, rs.getInt("i"));
            assertTrue(rs.wasNull());
            assertFalse(rs.getBoolean("b"));
            assertNull(rs.getString("vc"));
            assertNull(rs.getTimestamp("dtm"));
            assertFalse(rs.next());

            // Metadata stays readable after the rows are exhausted.
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(19, md.getColumnCount());
            String[] names = {"i", "bi", "si", "ti", "b", "n", "d", "f", "r", "m", "c", "vc", "tx", "bn", "vb", "dt", "tm", "dtm", "k"};
            int[] types = {Types.INTEGER, Types.BIGINT, Types.SMALLINT, Types.SMALLINT, Types.BIT, Types.NUMERIC, Types.DECIMAL,
                Types.DOUBLE, Types.REAL, Types.DECIMAL, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.BINARY,
                Types.VARBINARY, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.INTEGER};
            for (int i = 0; i < names.length; i++) {
                assertEquals(names[i], md.getColumnName(i + 1));
                assertEquals(types[i], md.getColumnType(i + 1), names[i]);
                // Index 18 is column 19, k, declared not null.
                assertEquals(i == 18 ? ResultSetMetaData.columnNoNulls : ResultSetMetaData.columnNullable, md.isNullable(i + 1), names[i]);
            }
            // Precision and scale follow the declarations: numeric(10,2) is column 6, decimal(8,3)
            // column 7, and money column 10 has scale 4.
            assertEquals(10, md.getPrecision(6));
            assertEquals(2, md.getScale(6));
            assertEquals(8, md.getPrecision(7));
            assertEquals(3, md.getScale(7));
            assertEquals(4, md.getScale(10));
            assertEquals(33, md.getPrecision(12));  // the stand-in declares UTF-8 bytes: 3 a character
            // binary(4) in column 14 has display size 4.
            assertEquals(4, md.getColumnDisplaySize(14));
            assertEquals("numeric", md.getColumnTypeName(6));
            assertEquals("java.math.BigDecimal", md.getColumnClassName(6));
            rs.close();
            // A closed result set refuses next.
            assertThrows(SQLException.class, rs::next);
        }
    }

    @Test
    void executeWalksEachResultAndMaxRowsCuts() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            // Two selects give two row results, and execute returns true because the first is
            // rows.
            assertTrue(s.execute("select 1 as a; select 'x' as b, 2 as c"));
            ResultSet first = s.getResultSet();
            assertTrue(first.next());
            assertEquals(1, first.getInt("A"));
            // While the current result is rows, the update count is -1.
            assertEquals(-1, s.getUpdateCount());
            // Moving to the next result closes the previous result set.
            assertTrue(s.getMoreResults());
            assertTrue(first.isClosed());
            ResultSet second = s.getResultSet();
            assertEquals(2, second.getMetaData().getColumnCount());
            assertTrue(second.next());
            assertEquals("x", second.getString(1));
            assertEquals(2, second.getInt("c"));
            assertFalse(second.next());
            // After the last result there is no set and the count is -1, which together mark the
            // end.
            assertFalse(s.getMoreResults());
            assertNull(s.getResultSet());
            assertEquals(-1, s.getUpdateCount());

            // Max rows of 1 cuts the three-row union to one row.
            s.setMaxRows(1);
            ResultSet rs = s.executeQuery("select 1 as n union all select 2 union all select 3");
            assertTrue(rs.next());
            assertFalse(rs.next());
        }
    }

    @Test
    void readingOffARowOrAColumnFails() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            ResultSet rs = s.executeQuery("select 1 as a");
            // Before next there is no current row to read.
            assertThrows(SQLException.class, () -> rs.getInt(1));
            assertTrue(rs.next());
            assertThrows(SQLException.class, () -> rs.getInt(2));
            assertThrows(SQLException.class, () -> rs.findColumn("nosuch"));
            // A statement that yields no rows is refused by executeQuery.
            assertThrows(SQLException.class, () -> s.executeQuery("create table j5_none (a int)"));
            s.close();
            // Closing the statement closes its result set, and the statement refuses further use.
            assertTrue(rs.isClosed());
            assertThrows(SQLException.class, () -> s.executeQuery("select 1"));
        }
    }
}
