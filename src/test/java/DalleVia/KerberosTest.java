/*
 * Exercises Kerberos logins to a SybaseStandIn server that starts only when the service keytab
 * file exists and the KDC port accepts a connection. Otherwise server stays null and every test is
 * skipped. Each URL carries the fixed KDC, realm and SPN, and each test appends either a keytab
 * with a principal or a ticket cache. The failure test maps each broken setting, from a refused
 * principal to an unreachable KDC or a wrong SPN, to the SQLException message text it should
 * produce.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.SybaseStandIn;

/**
 * J14 Kerberos login, against the test KDC of .ci/kdc-setup.sh (realm STANDIN.TEST on
 * 127.0.0.1:11088, files in /var/tmp/standin-kdc); skipped when that KDC isn't there.
 */
class KerberosTest {
    private static final Path KDC_FILES = Path.of("/var/tmp/standin-kdc");
    /**
     * This host and port must agree with the literal address that kdcListens probes.
     */
    private static final String KDC = "127.0.0.1:11088";
    private static SybaseStandIn server;

    @BeforeAll
    static void startStandIn() throws Exception {
        if (Files.exists(KDC_FILES.resolve("sybase.keytab")) && kdcListens()) {
            server = SybaseStandIn.start(0, "sa", "secret", "pubs");
            // The server's service principal sybase/localhost must match the KerberosSPN that url
            // sends, and the wrong-SPN case depends on that match.
            server.setKerberos(KDC_FILES.resolve("sybase.keytab").toString(), "sybase/localhost@STANDIN.TEST");
        }
    }

    @BeforeEach
    void needsTheKdc() {
        // assumeTrue ends the test as skipped, not failed, when no KDC was found at startup.
        assumeTrue(server != null, "the test KDC is not set up (.ci/kdc-setup.sh)");
    }

    @AfterAll
    static void stopStandIn() {
        // The null check covers the case where startStandIn found no KDC and never started a
        // server.
        if (server != null) server.close();
    }

    private static boolean kdcListens() {
        try (Socket s = new Socket()) {
            // Any exception, including a timeout after 1000 ms, counts as no KDC.
            s.connect(new InetSocketAddress("127.0.0.1", 11088), 1000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String url(String extra) {
        return "jdbc:sybase:Server=127.0.0.1;Port=" + server.port() + ";Database=pubs;AuthScheme=Kerberos;KerberosKDC=" + KDC
                + ";KerberosRealm=STANDIN.TEST;KerberosSPN=sybase/localhost" + extra;
    }

    private static String keytab(String name) {
        // For example, keytab("sa") gives
        // ;KerberosUser=sa;KerberosKeytabFile=/var/tmp/standin-kdc/sa.keytab.
        return ";KerberosUser=" + name + ";KerberosKeytabFile=" + KDC_FILES.resolve(name + ".keytab");
    }

    @Test
    void keytabLogsInAndRunsAQuery() throws Exception {
        try (Connection c = DriverManager.getConnection(url(keytab("sa")))) {
            assertEquals("pubs", c.getCatalog());
        }
    }

    @Test
    void ticketCacheLogsIn() throws Exception {
        // The cache alone is enough to log in, without a KerberosUser setting.
        try (Connection c = DriverManager.getConnection(url(";KerberosTicketCache=" + KDC_FILES.resolve("sa.ccache")))) {
            assertEquals("pubs", c.getCatalog());
        }
    }

    @Test
    void refusedPrincipalAndBrokenSettingsGiveSQLExceptions() throws Exception {
        // For guest, the message is the server's login refusal rather than a Kerberos login
        // failure, unlike the cases below.
        SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(url(keytab("guest"))));
        assertTrue(e.getMessage().contains("Failed to login 'guest', Login failed."), e.getMessage());

        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                url(";KerberosUser=sa;KerberosKeytabFile=" + KDC_FILES.resolve("none.keytab"))));
        assertTrue(e.getMessage().contains("Kerberos login of 'sa' failed"), e.getMessage());

        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                url(";KerberosTicketCache=" + KDC_FILES.resolve("none.ccache"))));
        // With no KerberosUser set, the failure message shows an empty name between the quotes.
        assertTrue(e.getMessage().contains("Kerberos login of '' failed"), e.getMessage());

        // A port freed right after binding gives a KDC address with nothing listening, which must
        // surface as a Kerberos login failure.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                url(keytab("sa")).replace("KerberosKDC=" + KDC, "KerberosKDC=127.0.0.1:" + closedPort)));
        assertTrue(e.getMessage().contains("Kerberos login of 'sa' failed"), e.getMessage());

        // An SPN that the server does not hold fails at the authentication step, and the message
        // names the SPN instead of the user.
        e = assertThrows(SQLException.class, () -> DriverManager.getConnection(
                url(keytab("sa")).replace("KerberosSPN=sybase/localhost", "KerberosSPN=sybase/nohost")));
        assertTrue(e.getMessage().contains("Kerberos authentication to 'sybase/nohost' failed"), e.getMessage());
    }
}
