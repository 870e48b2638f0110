/*
 * Checks transaction behaviour: rows written on one connection are counted through a second, which
 * sees only committed rows. The first test steps through rollback, commit, switching back to
 * auto-commit and a rollback in auto-commit mode. The second sets isolation levels and reads the
 * statements sent from the driver's log file. The third drives ConnectionImpl directly and counts
 * the commit and rollback statements logged for one explicit transaction.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** J9 transactions: auto-commit, commit, rollback, isolation. */
class TransactionTest {
    /**
     * Counts the matching rows through the given connection, so passing the second connection
     * shows only what has been committed.
     */
    private static int count(Connection c, String where) throws SQLException {
        try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("select count(*) from j9_rows where " + where)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    void rolledBackRowsGoAndCommittedOnesStay() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Connection other = DriverManager.getConnection(StandInServer.url(""));
                Statement s = c.createStatement()) {
            s.executeUpdate("create table j9_rows (v varchar(10))");
            c.setAutoCommit(false);
            assertFalse(c.getAutoCommit());
            s.executeUpdate("insert into j9_rows values ('gone')");
            c.rollback();
            // The rolled-back row never becomes visible to the other connection.
            assertEquals(0, count(other, "v = 'gone'"));
            s.executeUpdate("insert into j9_rows values ('kept')");
            // Until commit the other connection does not see the new row.
            assertEquals(0, count(other, "v = 'kept'"));
            c.commit();
            assertEquals(1, count(other, "v = 'kept'"));
            s.executeUpdate("insert into j9_rows values ('switch')");
            c.setAutoCommit(true);
            assertTrue(c.getAutoCommit());
            assertEquals(1, count(other, "v = 'switch'"), "leaving a transaction for auto-commit commits it");
            s.executeUpdate("insert into j9_rows values ('auto')");
            assertEquals(1, count(other, "v = 'auto'"));
            // In auto-commit the insert was already committed, so the rollback leaves the row in
            // place.
            c.rollback();
            assertEquals(1, count(c, "v = 'auto'"));
        }
    }

    @Test
    void isolationIsSentAndReported() throws Exception {
        // Verbosity 3 writes the statements sent to the log, which is read after the connection
        // closes.
        Path log = Files.createTempFile("driver", ".log");
        try (Connection c = DriverManager.getConnection(StandInServer.url(";Logfile=" + log + ";Verbosity=3"))) {
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
            c.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, c.getTransactionIsolation());
            c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, c.getTransactionIsolation());
            // TRANSACTION_NONE is refused.
            assertThrows(SQLException.class, () -> c.setTransactionIsolation(Connection.TRANSACTION_NONE));
        }
        String text = Files.readString(log);
        // The log must hold a set statement for each of the two isolation changes made above.
        assertTrue(text.contains("set transaction isolation level 3"), text);
        assertTrue(text.contains("set transaction isolation level 1"), text);
        Files.delete(log);
    }

    @Test
    void anExplicitTransactionEndsAtCommit() throws Exception {
        Path log = Files.createTempFile("driver", ".log");
        Map<String, String> properties = new HashMap<>();
        properties.put("server", "127.0.0.1");
        properties.put("port", String.valueOf(StandInServer.port()));
        properties.put("user", StandInServer.USER);
        properties.put("password", StandInServer.PASSWORD);
        properties.put("database", "pubs");
        properties.put("logfile", log.toString());
        properties.put("verbosity", "3");
        // The session is built from the same connection settings as the URL, with lowercase keys,
        // to call begin, commit and rollback directly.
        ConnectionImpl session = new ConnectionImpl(new ConnectionContext(properties));
        session.connect();
        try {
            session.begin();
            session.commit();
            // After the first commit no transaction is open, so the second commit and the rollback
            // send nothing and the session is back in auto-commit.
            session.commit();
            session.rollback();
            assertTrue(session.isAutoCommit());
        } finally {
            session.disconnect();
        }
        String text = Files.readString(log);
        // The limit of -1 keeps trailing empty pieces, so the piece count minus one counts
        // occurrences even at the end of the text; exactly one COMMIT TRAN is expected.
        assertEquals(1, text.split("COMMIT TRAN", -1).length - 1, text);
        assertFalse(text.contains("ROLLBACK TRAN"), text);
        Files.delete(log);
    }
}
