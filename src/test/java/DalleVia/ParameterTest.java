/*
 * Exercises prepared statements and batches against the shared server from StandInServer, each
 * test opening its own connection and statement in try-with-resources. The first test binds one
 * value of each column type through the typed setters, inserts three filled rows and one of nulls,
 * then reads them back in n order and checks values and generated keys. The second checks that
 * plain and prepared batches give one update count per entry. The third checks that a failing
 * entry ends the batch with the counts of the entries before it, and that an unbound parameter or
 * a SQL-text call on a prepared statement is refused.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/** J7 parameters and batches. */
class ParameterTest {
    @Test
    void preparedInsertsReachTheServerAndASelectFindsOne() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            s.executeUpdate("create table j7_rows (id int identity, n int null, v varchar(20) null, d date null, t time null,"
                    + " ts datetime null, b varbinary(4) null, f bit null, m numeric(8,2) null)");
            PreparedStatement ins = c.prepareStatement("insert into j7_rows (n, v, d, t, ts, b, f, m) values (?, ?, ?, ?, ?, ?, ?, ?)",
                    Statement.RETURN_GENERATED_KEYS);
            // The second and third values hold a quote, a comment start and a placeholder mark, so
            // they only round-trip unchanged if bound text is sent as a value rather than read as
            // SQL.
            String[] texts = {"plain", "O'Brien", "-- ? /*"};
            for (int i = 0; i < 3; i++) {
                ins.setInt(1, i + 1);
                ins.setString(2, texts[i]);
                // Row i gets day i + 1 and second 10 + i, so i = 2 stores 2020-05-03 and 10:11:12,
                // and the read-back loop can rebuild the same values from its own index.
                ins.setDate(3, Date.valueOf("2020-05-0" + (i + 1)));
                ins.setTime(4, Time.valueOf("10:11:1" + i));
                ins.setTimestamp(5, Timestamp.valueOf("2020-01-01 10:11:12.5"));
                // The bytes 0xff and 0 check that sign and zero bytes survive, and the last byte
                // carries the row index so each row's binary value differs.
                ins.setBytes(6, new byte[] {1, (byte) 0xff, 0, (byte) i});
                // Only the second row, where i is 1, stores true.
                ins.setBoolean(7, i == 1);
                ins.setBigDecimal(8, new BigDecimal("-12.5"));
                assertEquals(1, ins.executeUpdate());
                ResultSet key = ins.getGeneratedKeys();
                assertTrue(key.next());
                // The identity starts at 1 and rises by one per insert, so the key after the
                // insert for index i is i + 1.
                assertEquals(i + 1, key.getInt(1));
            }
            // The fourth row sets only n and nulls every other parameter with VARCHAR, so the null
            // must be accepted even for date, binary, bit and numeric columns.
            ins.setInt(1, 4);
            for (int p = 2; p <= 8; p++) {
                ins.setNull(p, Types.VARCHAR);
            }
            assertEquals(1, ins.executeUpdate());

            // Ordering by n makes the rows come back as 1 to 4, matching the loop index below.
            ResultSet rs = s.executeQuery("select n, v, d, t, ts, b, f, m from j7_rows order by n");
            for (int i = 0; i < 3; i++) {
                assertTrue(rs.next());
                assertEquals(texts[i], rs.getString("v"));
                assertEquals(Date.valueOf("2020-05-0" + (i + 1)), rs.getDate("d"));
                assertEquals(Time.valueOf("10:11:1" + i), rs.getTime("t"));
                assertEquals(Timestamp.valueOf("2020-01-01 10:11:12.5"), rs.getTimestamp("ts"));
                assertArrayEquals(new byte[] {1, (byte) 0xff, 0, (byte) i}, rs.getBytes("b"));
                assertEquals(i == 1, rs.getBoolean("f"));
                // The numeric(8,2) column returns scale 2, so -12.5 reads back as -12.50, and
                // BigDecimal.equals compares scale, so the expected value must carry the trailing
                // zero.
                assertEquals(new BigDecimal("-12.50"), rs.getBigDecimal("m"));
            }
            assertTrue(rs.next());
            assertEquals(4, rs.getInt("n"));
            // Columns 2 to 8 of this select are v through m, all set null for the fourth row.
            for (int col = 2; col <= 8; col++) {
                assertNull(rs.getObject(col));
            }
            assertFalse(rs.next());

            // The apostrophe in the bound value must match the stored text without any escaping by
            // the caller.
            PreparedStatement sel = c.prepareStatement("select n, v from j7_rows where v = ?");
            sel.setString(1, "O'Brien");
            rs = sel.executeQuery();
            assertTrue(rs.next());
            // O'Brien was inserted as the second row, with n = 2.
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
            assertEquals(2, sel.getMetaData().getColumnCount());
        }
    }

    @Test
    void batchesGiveACountPerStatement() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            s.executeUpdate("create table j7_batch (n int, v varchar(10) null)");
            s.addBatch("insert into j7_batch values (1, 'a')");
            s.addBatch("insert into j7_batch values (2, 'b')");
            s.addBatch("update j7_batch set v = 'c'");
            // The update has no where clause and touches both rows inserted so far, hence the
            // third count of 2.
            assertArrayEquals(new int[] {1, 1, 2}, s.executeBatch());
            // Running the batch empties it, so a second call with nothing added returns an empty
            // array.
            assertArrayEquals(new int[0], s.executeBatch());

            PreparedStatement ps = c.prepareStatement("insert into j7_batch values (?, ?)");
            for (int i = 3; i <= 5; i++) {
                ps.setInt(1, i);
                ps.setString(2, "p" + i);
                ps.addBatch();
            }
            // Each addBatch call on the prepared statement stores one parameter set, giving three
            // counts of one row each.
            assertArrayEquals(new int[] {1, 1, 1}, ps.executeBatch());
            ResultSet rs = s.executeQuery("select count(*) from j7_batch where v like 'p%'");
            assertTrue(rs.next());
            // Only the three prepared rows have v starting with p, since the earlier rows now hold
            // 'c'.
            assertEquals(3, rs.getInt(1));
        }
    }

    @Test
    void aFailingBatchEntryStopsTheBatchWithTheCountsBeforeIt() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            s.executeUpdate("create table j7_fail (n int)");
            s.addBatch("insert into j7_fail values (1)");
            s.addBatch("insert into j7_fail values (2)");
            // This entry names a table that was never created, so it fails and the fourth entry is
            // not run.
            s.addBatch("insert into j7_nosuch values (3)");
            s.addBatch("insert into j7_fail values (4)");
            BatchUpdateException e = assertThrows(BatchUpdateException.class, s::executeBatch);
            // Only the two entries before the failure have counts; the row count of 2 below
            // confirms that the fourth insert never ran.
            assertArrayEquals(new int[] {1, 1}, e.getUpdateCounts());
            assertEquals(42102, e.getErrorCode());
            ResultSet rs = s.executeQuery("select count(*) from j7_fail");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));

            PreparedStatement ps = c.prepareStatement("insert into j7_fail values (?)");
            // The statement has one placeholder; setting index 2 is accepted here but leaves
            // parameter 1 unbound, so the execute fails.
            ps.setInt(2, 1);
            assertThrows(SQLException.class, ps::executeUpdate, "parameter 1 has no value");
            // A prepared statement refuses the executeUpdate form that takes SQL text.
            assertThrows(SQLException.class, () -> ps.executeUpdate("insert into j7_fail values (5)"));
        }
    }
}
