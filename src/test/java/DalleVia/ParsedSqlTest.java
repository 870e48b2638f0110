/*
 * Runs the same create, insert, update, select, delete and exec statements with QueryPassthrough
 * true and false and expects the same results from both, then checks the NativeQuery wrapper and
 * generated keys with passthrough off. Every test connects to the shared server from
 * StandInServer. Keys come back only when requested, as an identity value or as the named columns
 * of the inserted row.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

/** J15 parsed SQL: QueryPassthrough=false, NativeQuery, generated keys. */
class ParsedSqlTest {
    @Test
    void parsedStatementsGiveThePassthroughResults() throws Exception {
        // The mode text is appended to the table and procedure names, so the two passes create
        // separate objects on the one shared server.
        for (String mode : new String[] { "true", "false" }) {
            try (Connection c = DriverManager.getConnection(StandInServer.url(";QueryPassthrough=" + mode)); Statement s = c.createStatement()) {
                s.execute("create table j15_" + mode + " (id int identity, name varchar(10) null, n int null)");
                // The procedure returns its argument doubled in a column v, so exec with 21 below
                // expects 42.
                s.execute("create procedure j15p_" + mode + " @x int as select @x * 2 as v");
                assertEquals(1, s.executeUpdate("insert into j15_" + mode + " (name, n) values ('a', 1)"));
                assertEquals(1, s.executeUpdate("insert into j15_" + mode + " (name, n) values ('b', 2)"));
                // Only the row named 'b' matches, and after it holds 5 the select for n > 1 finds
                // that row alone.
                assertEquals(1, s.executeUpdate("update j15_" + mode + " set n = 5 where name = 'b'"));
                try (ResultSet r = s.executeQuery("select name, n from j15_" + mode + " where n > 1")) {
                    assertTrue(r.next());
                    assertEquals("b", r.getString(1));
                    assertEquals(5, r.getInt(2));
                    assertFalse(r.next());
                }
                // Row 'a' still has n = 1, so exactly one row is deleted.
                assertEquals(1, s.executeUpdate("delete from j15_" + mode + " where n = 1"));
                try (ResultSet r = s.executeQuery("exec j15p_" + mode + " 21")) {
                    assertTrue(r.next());
                    assertEquals(42, r.getInt("v"));
                }
            }
        }
    }

    @Test
    void nativeQueryRunsItsInnerSqlInOneShapeOnly() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url(";QueryPassthrough=false")); Statement s = c.createStatement()) {
            // The quoted text runs as is, and the connection's database is pubs, which db_name()
            // reports.
            try (ResultSet r = s.executeQuery("SELECT * FROM NativeQuery('select db_name() as d')")) {
                assertTrue(r.next());
                assertEquals("pubs", r.getString("d"));
            }
            // Only a bare SELECT * over NativeQuery is allowed, so a column list here and a WHERE
            // clause below are both refused.
            SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT d FROM NativeQuery('select 1 as d')"));
            assertTrue(e.getMessage().contains("only SELECT * FROM NativeQuery() is allowed"), e.getMessage());
            assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM NativeQuery('select 1') WHERE 1 = 1"));
        }
    }

    @Test
    void generatedKeysReadTheIdentity() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url(";QueryPassthrough=false")); Statement s = c.createStatement()) {
            s.execute("create table j15_keys (id int identity, name varchar(10) null)");
            // The first insert into the new table gets identity 1.
            s.executeUpdate("insert into j15_keys (name) values ('a')", Statement.RETURN_GENERATED_KEYS);
            try (ResultSet k = s.getGeneratedKeys()) {
                assertTrue(k.next());
                assertEquals(1, k.getInt(1));
            }
            // Naming columns returns those columns of the inserted row, so both the new id 2 and
            // the name are readable, in one row.
            s.executeUpdate("insert into j15_keys (name) values ('b')", new String[] { "id", "name" });
            try (ResultSet k = s.getGeneratedKeys()) {
                assertTrue(k.next());
                assertEquals(2, k.getInt("id"));
                assertEquals("b", k.getString("name"));
                assertFalse(k.next());
            }
            // An insert that asks for no keys leaves an empty key result, even after earlier
            // requests.
            s.executeUpdate("insert into j15_keys (name) values ('c')");
            try (ResultSet k = s.getGeneratedKeys()) {
                assertFalse(k.next());
            }
            // An update asked for key columns still reports its count of three rows but yields no
            // key rows.
            assertEquals(3, s.executeUpdate("update j15_keys set name = 'x'", new String[] { "id" }));
            try (ResultSet k = s.getGeneratedKeys()) {
                assertFalse(k.next());
            }
        }
    }
}
