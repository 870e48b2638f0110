/*
 * Covers the driver's URL matching, its property listing, and the connection string parsing and
 * building it relies on. SybaseDriver must claim both the plain jdbc:sybase: prefix and the vendor
 * prefix, regardless of case, and decline other URLs. getPropertyInfo returns every known property
 * with its default, overlaid by any values from the URL, while connect rejects unknown keys before
 * it opens a socket. The parser and builder tests pin the quoting rules and the lower-case keys of
 * built strings.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.sybase.SybaseConnection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import org.junit.jupiter.api.Test;
import ZenriDor.ConnectionStringBuilder;

/** J1 driver found, J2 property listing, J12 connection string builder. */
class DriverTest {
    /** The vendor-prefixed URL form, built from the public package's first name. */
    static final String VENDOR_PREFIX = "jdbc:" + SybaseConnection.class.getPackageName().split("\\.")[0] + ":sybase:";

    @Test
    void driverManagerFindsTheDriverForBothPrefixesOnly() throws Exception {
        // DriverManager.getDriver throws SQLException when no registered driver accepts the URL,
        // so each of these calls also tests acceptsURL.
        Driver driver = DriverManager.getDriver("jdbc:sybase:Server=h;Port=5000");
        assertInstanceOf(SybaseDriver.class, driver);
        assertEquals(26, driver.getMajorVersion());
        assertEquals(0, driver.getMinorVersion());
        // VENDOR_PREFIX is derived from the package cdata.jdbc.sybase, which gives
        // jdbc:cdata:sybase:.
        assertInstanceOf(SybaseDriver.class, DriverManager.getDriver(VENDOR_PREFIX + "Server=h"));
        assertInstanceOf(SybaseDriver.class, DriverManager.getDriver("JDBC:Sybase:Server=h"));
        assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:postgresql://h/db"));
        assertFalse(driver.acceptsURL(null));
    }

    static DriverPropertyInfo find(DriverPropertyInfo[] infos, String name) {
        // Names are trimmed before comparison, and orElseThrow makes a missing property fail the
        // test with NoSuchElementException.
        return Arrays.stream(infos).filter(i -> i.name.trim().equals(name)).findFirst().orElseThrow();
    }

    @Test
    void propertyInfoListsDefaultsAndUrlValues() throws Exception {
        Driver driver = new SybaseDriver();
        // A null Properties is accepted. With no keys in the URL every value is its default, such
        // as Port 5000 and AuthScheme Password.
        DriverPropertyInfo[] infos = driver.getPropertyInfo("jdbc:sybase:", null);
        assertEquals(57, infos.length);
        assertEquals("5000", find(infos, "Port").value);
        assertTrue(find(infos, "Port").required);
        DriverPropertyInfo auth = find(infos, "AuthScheme");
        assertEquals("Password", auth.value);
        assertArrayEquals(new String[] { "Password", "Kerberos" }, auth.choices);
        assertNotNull(auth.description);

        // Both the prefix and the key are matched case-insensitively, so AUTHSCHEME=Kerberos
        // replaces the default value while the choices list stays the same.
        infos = driver.getPropertyInfo("JDBC:SYBASE:Port=5001;AUTHSCHEME=Kerberos", new Properties());
        assertEquals("5001", find(infos, "Port").value);
        assertEquals("Kerberos", find(infos, "AuthScheme").value);
        assertArrayEquals(new String[] { "Password", "Kerberos" }, find(infos, "AuthScheme").choices);
    }

    @Test
    void unknownPropertyIsRefusedBeforeConnecting() throws Exception {
        Properties info = new Properties();
        // At Port 1 no server answers, so the error must come from validation. The key is reported
        // lower-cased, and Bogus Key, which has a space, appears as boguskey.
        SQLException e = assertThrows(SQLException.class,
                () -> new SybaseDriver().connect("jdbc:sybase:Server=127.0.0.1;Port=1;NoSuchThing=1", info));
        assertTrue(e.getMessage().contains("nosuchthing"), e.getMessage());
        info.setProperty("Bogus Key", "x");
        e = assertThrows(SQLException.class, () -> new SybaseDriver().connect("jdbc:sybase:Server=127.0.0.1;Port=1", info));
        assertTrue(e.getMessage().contains("boguskey"), e.getMessage());
        // Per the JDBC contract, connect returns null for a URL the driver does not accept.
        assertNull(new SybaseDriver().connect("jdbc:postgresql://h/db", info));
    }

    @Test
    void connectionStringParserRules() throws Exception {
        // Spaces around keys and values are trimmed, and the empty segment in ;; is skipped.
        // Single quotes protect the semicolon and a doubled quote inside them becomes one, so
        // 'a;b''c' yields a;b'c. Double quotes protect the equals sign.
        Hashtable<String, String> p = ConnectionStringParser.parse(" Server = h ; Password='a;b''c' ;;User=\"x=y\"");
        assertEquals("h", p.get("Server"));
        assertEquals("a;b'c", p.get("Password"));
        assertEquals("x=y", p.get("User"));
        // A key without =, an unclosed quote and an empty key are each rejected.
        assertThrows(Exception.class, () -> ConnectionStringParser.parse("Server=h;Port"));
        assertThrows(Exception.class, () -> ConnectionStringParser.parse("Password='abc"));
        assertThrows(Exception.class, () -> ConnectionStringParser.parse("=x"));
    }

    @Test
    void builderMergesUserPairsOverDefaults() throws Exception {
        String built = ConnectionStringBuilder.buildConnectionString("Server=myhost;Port=5001");
        // Built strings carry lower-case keys, so the lookups here use server, port and
        // authscheme.
        Hashtable<String, String> pairs = ConnectionStringParser.parse(built);
        assertEquals("myhost", pairs.get("server"));
        assertEquals("5001", pairs.get("port"));
        assertEquals("Password", pairs.get("authscheme"));
        assertFalse(pairs.containsKey("database"), "empty defaults are left out");
    }
}
