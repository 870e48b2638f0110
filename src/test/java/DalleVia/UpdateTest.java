/*
 * Checks, through plain JDBC, how data-changing statements report row counts, how a failing
 * statement surfaces the server's error number and message, and how server warnings attach to the
 * Statement. Each test opens its own connection and statement from StandInServer.url("") and
 * closes both through try-with-resources.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** J6 data changes: row counts, the server's errors and warnings. */
class UpdateTest {
    @Test
    void changesReturnTheirRowCounts() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            assertEquals(0, s.executeUpdate("create table j6_rows (id int, v varchar(10) null)"));
            assertEquals(1, s.executeUpdate("insert into j6_rows values (1, 'a')"));
            assertEquals(1, s.executeUpdate("insert into j6_rows values (2, 'b')"));
            // No where clause, so both rows inserted above are changed and the count is 2.
            assertEquals(2, s.executeUpdate("update j6_rows set v = 'c'"));
            // No row has id 3; the update succeeds with a count of 0 rather than failing.
            assertEquals(0, s.executeUpdate("update j6_rows set v = 'd' where id = 3"));
            // execute returns false because a delete yields a count, not rows; that count is then
            // read through getUpdateCount.
            assertFalse(s.execute("delete from j6_rows where id = 1"));
            assertEquals(1, s.getUpdateCount());
            assertNull(s.getResultSet());
            // executeUpdate refuses a statement that yields rows, even a valid one.
            assertThrows(SQLException.class, () -> s.executeUpdate("select * from j6_rows"));
        }
    }

    @Test
    void aBadStatementCarriesTheServersMessageAndNumber() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            SQLException e = assertThrows(SQLException.class, () -> s.executeUpdate("insert into j6_nosuch values (1)"));
            assertEquals(42102, e.getErrorCode());
            assertTrue(e.getMessage().contains("Table \"j6_nosuch\" not found"), e.getMessage());
            // The failed insert leaves the connection usable for further queries.
            assertTrue(s.executeQuery("select 1").next(), "the session goes on");
        }
    }

    @Test
    void serverWarningsAreTheStatementsWarnings() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url("")); Statement s = c.createStatement()) {
            // Switching database makes the server send message 5701 as a warning, not an error.
            s.execute("use other");
            SQLWarning w = s.getWarnings();
            assertNotNull(w);
            assertEquals(5701, w.getErrorCode());
            assertEquals("Changed database context to 'other'.", w.getMessage());
            s.clearWarnings();
            assertNull(s.getWarnings());
            // Warnings were cleared above, and a create table brings no new warning, so the chain
            // stays null.
            s.executeUpdate("create table j6_warn (a int)");
            assertNull(s.getWarnings());
        }
    }
}
