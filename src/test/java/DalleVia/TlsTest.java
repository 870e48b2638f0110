/*
 * Starts a separate TLS server for this class before all tests and closes it after them. connect
 * puts SSLServerCert in a Properties object and adds UseSSL=true and any extra settings to the
 * URL. The server's own PEM and * are accepted; another server's certificate, a blank value, text
 * that is not a certificate, and a protocol mask with no usable version are refused, as is a plain
 * connection to the TLS port.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.SybaseStandIn;

/** J13 TLS: UseSSL=true runs the session over TLS; SSLServerCert decides which server certificates are accepted. */
class TlsTest {
    private static SybaseStandIn server;
    private static String url;

    @BeforeAll
    static void startTlsStandIn() throws Exception {
        // Port 0 lets the system choose a free port, which port() reports.
        server = SybaseStandIn.startTls(0, StandInServer.USER, StandInServer.PASSWORD, "pubs", "other");
        url = "jdbc:sybase:Server=127.0.0.1;Port=" + server.port() + ";User=" + StandInServer.USER + ";Password=" + StandInServer.PASSWORD + ";Database=pubs";
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    private static Connection connect(String serverCert, String extra) throws SQLException {
        Properties info = new Properties();
        info.setProperty("SSLServerCert", serverCert);
        return DriverManager.getConnection(url + ";UseSSL=true" + extra, info);
    }

    @Test
    void sessionRunsOverTlsWithAnyOrTheGivenServerCertificate() throws Exception {
        try (Connection c = connect("*", "")) {
            assertEquals("pubs", c.getCatalog());
            // Switching the catalog runs over the same TLS session.
            c.setCatalog("other");
            assertEquals("other", c.getCatalog());
        }
        try (Connection c = connect(server.certificatePem(), "")) {
            assertEquals("pubs", c.getCatalog());
        }
    }

    @Test
    void otherServerCertificatesAndUnusableSettingsAreRefused() throws Exception {
        String other;
        // A second server is started and closed only to obtain a certificate other than the one
        // the tested server presents.
        try (SybaseStandIn another = SybaseStandIn.startTls(0, "u", "p", "db")) {
            other = another.certificatePem();
        }
        SQLException e = assertThrows(SQLException.class, () -> connect(other, ""));
        assertTrue(e.getMessage().contains("not the one SSLServerCert accepts"), e.getMessage());
        // blank: the runtime's trust store, which does not know the self-signed certificate
        assertThrows(SQLException.class, () -> connect("", ""));
        e = assertThrows(SQLException.class, () -> connect("no certificate", ""));
        assertTrue(e.getMessage().contains("neither * nor a PEM certificate"), e.getMessage());
        // a mask with none of the TLS versions' bits
        e = assertThrows(SQLException.class, () -> connect("*", ";SSLEnabledProtocols=3"));
        assertTrue(e.getMessage().contains("TLS versions are not supported"), e.getMessage());
    }

    @Test
    void plainConnectionToTheTlsPortFails() {
        // Without UseSSL the plain session cannot work on the TLS port; Timeout=10 bounds the
        // wait.
        assertThrows(SQLException.class, () -> DriverManager.getConnection(url + ";Timeout=10"));
    }
}
