/*
 * Starts a single SybaseStandIn on demand and builds JDBC URLs for it, which the test classes
 * share.
 */
package DalleVia;

import standin.SybaseStandIn;

/** Starts the stand-in server once for all tests, on a free loopback port. */
final class StandInServer {
    static final String USER = "sa";
    static final String PASSWORD = "secret";
    private static SybaseStandIn server;

    /**
     * Synchronized so concurrent first calls start one server; a failed start is rethrown
     * unchecked and leaves server null, so a later call retries. extra is appended as is and must
     * begin with a semicolon.
     */
    static synchronized String url(String extra) {
        if (server == null) {
            try {
                server = SybaseStandIn.start(0, USER, PASSWORD, "pubs", "other");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return "jdbc:sybase:Server=127.0.0.1;Port=" + server.port() + ";User=" + USER + ";Password=" + PASSWORD + ";Database=pubs" + extra;
    }

    static int port() {
        // Calling url first makes sure the server is running before its port is read.
        url("");
        return server.port();
    }
}
