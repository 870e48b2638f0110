/*
 * Checks stored procedure calls three ways: an EXEC statement and a {call} escape through a plain
 * Statement, and {? = call} through prepareCall with registered out parameters. Row results come
 * back as SybaseSPResultSet; the call test reads the out value and return status after consuming
 * and closing the rows. The error test expects server codes for an unknown procedure and a missing
 * argument, and SQL states for reading an unregistered or unexecuted out parameter and for setting
 * the return-status slot.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.sybase.SybaseSPResultSet;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/** J8 procedures: EXEC and {call} through a Statement, {? = call} through prepareCall, and their errors. */
class ProcedureTest {
    @Test
    void procedureRunsThroughExecAndPrepareCall() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url(""))) {
            try (java.sql.Statement st = c.createStatement()) {
                st.executeUpdate("create table j8_books (id int, title varchar(40))");
                st.executeUpdate("insert into j8_books values (1, 'Emma'), (2, 'Persuasion'), (3, 'Sanditon')");
                // The procedure selects the rows with id >= @min, stores their number in @count
                // and returns status 5.
                st.executeUpdate("create procedure j8_find @min int, @count int output as "
                        + "select id, title from j8_books where id >= @min order by id; "
                        + "select @count = count(*) from j8_books where id >= @min; "
                        + "return 5");

                // With @min = 2 the rows are Persuasion and Sanditon, in id order.
                assertTrue(st.execute("EXEC j8_find 2, @count output"));
                ResultSet rs = st.getResultSet();
                assertInstanceOf(SybaseSPResultSet.class, rs);
                assertTrue(rs.next());
                assertEquals(2, rs.getInt(1));
                assertEquals("Persuasion", rs.getString("title"));
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
                assertFalse(rs.next());

                // Null fills the output slot; with @min = 1 all three rows come back.
                assertTrue(st.execute("{call j8_find(1, null)}"));
                rs = st.getResultSet();
                int rows = 0;
                while (rs.next()) {
                    rows++;
                }
                assertEquals(3, rows);
            }
            try (CallableStatement cs = c.prepareCall("{? = call j8_find(?, ?)}")) {
                // Index 1 is the return status, while 2 and 3 map to @min and @count.
                cs.registerOutParameter(1, Types.INTEGER);
                cs.setInt(2, 3);
                cs.registerOutParameter(3, Types.INTEGER);
                assertTrue(cs.execute());
                ResultSet rs = cs.getResultSet();
                assertInstanceOf(SybaseSPResultSet.class, rs);
                assertTrue(rs.next());
                assertEquals("Sanditon", rs.getString(2));
                assertFalse(rs.next());
                rs.close();
                // With @min = 3 only Sanditon matches, so @count is 1.
                assertEquals(1, cs.getInt(3));
                assertFalse(cs.wasNull());
                // The return status is the 5 from the procedure's return statement.
                assertEquals(5, cs.getInt(1));
            }
        }
    }

    @Test
    void procedureErrorsCarryTheServerMessage() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url(""));
             java.sql.Statement st = c.createStatement()) {
            // The same error code is expected for the unknown procedure through EXEC here and
            // through prepareCall below.
            SQLException e = assertThrows(SQLException.class, () -> st.execute("EXEC j8_nosuch 1"));
            assertEquals(2812, e.getErrorCode());
            assertTrue(e.getMessage().contains("Stored procedure 'j8_nosuch' not found"), e.getMessage());
            try (CallableStatement cs = c.prepareCall("{call j8_nosuch(?)}")) {
                cs.setInt(1, 1);
                e = assertThrows(SQLException.class, cs::execute);
                assertEquals(2812, e.getErrorCode());
            }

            st.executeUpdate("create procedure j8_twice @a int, @b int output as select @b = @a * 2");
            // EXEC with no arguments leaves @a without a value.
            e = assertThrows(SQLException.class, () -> st.execute("EXEC j8_twice"));
            assertEquals(201, e.getErrorCode());
            assertTrue(e.getMessage().contains("expects parameter @a"), e.getMessage());

            try (CallableStatement cs = c.prepareCall("{call j8_twice(?, ?)}")) {
                cs.setInt(1, 4);
                // Reading index 2 before it is registered fails with one state, after registering
                // but before execute with another, and after execute gives 4 * 2 = 8.
                e = assertThrows(SQLException.class, () -> cs.getInt(2));
                assertEquals("07009", e.getSQLState());
                cs.registerOutParameter(2, Types.INTEGER);
                e = assertThrows(SQLException.class, () -> cs.getInt(2));
                assertEquals("HY010", e.getSQLState());
                // The procedure only assigns a variable and returns no rows, so execute returns
                // false.
                assertFalse(cs.execute());
                assertEquals(8, cs.getInt(2));
                cs.registerOutParameter(1, Types.INTEGER);
                // Index 1 was bound as an input, and reading it fails with the same state as an
                // unregistered index even after registering it.
                e = assertThrows(SQLException.class, () -> cs.getInt(1));
                assertEquals("07009", e.getSQLState());
            }
            try (CallableStatement cs = c.prepareCall("{? = call j8_twice(?, ?)}")) {
                // In this form index 1 is the return status, so binding an input value to it is
                // refused.
                e = assertThrows(SQLException.class, () -> cs.setInt(1, 0));
                assertEquals("07009", e.getSQLState());
            }
        }
    }
}
