/*
 * Checks the connection life cycle through DriverManager and SybaseDataSource against
 * StandInServer, and each test starts from the URL that StandInServer.url builds and edits it by
 * plain string replacement. Each failure case swaps one key of that URL (password, database or
 * port) and asserts on the SQLException message or error code. The other tests add options such as
 * novalidation, Logfile and EncryptPassword and confirm that the session still reaches the pubs
 * catalog.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.Test;

/** J3 connect / close, J4 encrypted password, J11 DataSource. */
class ConnectTest {
    @Test
    void connectsToTheDatabaseAndCloses() throws Exception {
        Connection c = DriverManager.getConnection(StandInServer.url(""));
        assertFalse(c.isClosed());
        // isValid takes a timeout in seconds. After close it must answer false rather than throw,
        // while getCatalog must throw.
        assertTrue(c.isValid(5));
        assertEquals("pubs", c.getCatalog());
        c.setCatalog("other");
        assertEquals("other", c.getCatalog());
        c.close();
        assertTrue(c.isClosed());
        assertFalse(c.isValid(5));
        assertThrows(SQLException.class, c::getCatalog);
    }

    @Test
    void loginFailuresCarryTheReason() throws Exception {
        String url = StandInServer.url("");
        // These cases rely on the URL holding Password=secret, Database=pubs and Port=<port>
        // literally. If a key were absent, replace would leave the URL unchanged and no failure
        // would occur.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url.replace("Password=secret", "Password=wrong")));
        assertTrue(e.getMessage().contains("Login failed"), e.getMessage());
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url.replace("Database=pubs", "Database=nodb")));
        assertEquals(911, e.getErrorCode());
        int closedPort;
        // Binding to port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the connect attempt is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url.replace("Port=" + StandInServer.port(), "Port=" + closedPort)));
        assertTrue(e.getMessage().contains("Could not connect"), e.getMessage());
        try (Connection c = DriverManager.getConnection(url)) {
            // A refused catalog switch on a live connection reports the same error code as a
            // refused database at login, and it keeps the previous catalog.
            SQLException use = assertThrows(SQLException.class, () -> c.setCatalog("nodb"));
            assertEquals(911, use.getErrorCode());
            assertEquals("pubs", c.getCatalog());
        }
    }

    @Test
    void unknownPropertyPassesWithoutValidation() throws Exception {
        // Inserting novalidation after jdbc:sybase: lets the unknown NoSuchThing key through,
        // whereas DriverTest shows the plain prefix refusing such a key.
        String url = StandInServer.url(";NoSuchThing=1").replace("jdbc:sybase:", "jdbc:sybase:novalidation:");
        try (Connection c = DriverManager.getConnection(url)) {
            assertEquals("pubs", c.getCatalog());
        }
    }

    @Test
    void logFileGetsTheDriverLines() throws Exception {
        Path log = Files.createTempFile("driver", ".log");
        // At Verbosity=3 the log is expected to hold both the connect step and the query that
        // getCatalog sends, select db_name().
        try (Connection c = DriverManager.getConnection(StandInServer.url(";Logfile=" + log + ";Verbosity=3"))) {
            c.getCatalog();
        }
        String text = Files.readString(log);
        assertTrue(text.contains("Connected to 127.0.0.1"), text);
        assertTrue(text.contains("select db_name()"), text);
        Files.delete(log);
    }

    @Test
    void encryptedPasswordLogsIn() throws Exception {
        try (Connection c = DriverManager.getConnection(StandInServer.url(";EncryptPassword=true"))) {
            assertEquals("pubs", c.getCatalog());
        }
        String wrong = StandInServer.url(";EncryptPassword=true").replace("Password=secret", "Password=wrong");
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(wrong));
        assertTrue(e.getMessage().contains("Login failed"), e.getMessage());
    }

    @Test
    void dataSourceConnects() throws Exception {
        SybaseDataSource ds = new SybaseDataSource();
        ds.setServer("127.0.0.1");
        ds.setPort(StandInServer.port());
        ds.setUser(StandInServer.USER);
        ds.setPassword(StandInServer.PASSWORD);
        // The DataSource's database setting becomes the session catalog, and getConnection with
        // explicit credentials overrides the stored password.
        ds.setDatabase("other");
        try (Connection c = ds.getConnection()) {
            assertEquals("other", c.getCatalog());
        }
        assertThrows(SQLException.class, () -> ds.getConnection(StandInServer.USER, "wrong"));
    }
}
