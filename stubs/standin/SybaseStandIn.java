// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// A small TDS 5.0 server over in-memory H2 databases, written from what the driver's own code
// writes and reads (TokenCodec, the login handlers, QueryExecutor, ProcedureExecutor).
//
//   java -cp <test classpath> standin.SybaseStandIn <port> <user> <password> <database> [<database>...] [--version <major>] [--tls <certificate file>] [--kerberos <keytab> <principal>]
//
// In process: SybaseStandIn.start(port, user, password, databases...), port(), close().
// TLS (implicit, from the first byte): --tls writes the server's certificate (PEM) to the file;
// in process SybaseStandIn.startTls(port, user, password, databases...), certificatePem().
// Kerberos: --kerberos <service keytab> <service principal> (in process setKerberos) accepts
// Kerberos logins of the user's principal (user@REALM), in Kerberos.
// Files: Wire (packets, tokens), Session (login, requests, batch error rule), Sql (split, rewrite),
// Results (H2 rows as ROWFMT/ROW), Procedures (exec), StoredProcedures (create procedure, RPC),
// Catalog (the sp_jdbc_* metadata procedures), Kerberos (the Kerberos login).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SybaseStandIn implements AutoCloseable {
    private static final AtomicInteger INSTANCES = new AtomicInteger();

    /** Made in each database at start: owner dbo, the server's type names as H2 domains, spt_mda for sp_mda. */
    private static final String[] INIT = {
        "create schema dbo",
        "set schema dbo",
        "create domain money as decimal(19,4)",
        "create domain smallmoney as decimal(10,4)",
        "create domain tinyint as smallint check (value between 0 and 255)",
        "create domain datetime as timestamp(3)",
        "create domain smalldatetime as timestamp(0)",
        "create domain text as clob",
        "create domain image as blob",
        "create table spt_mda (mdinfo varchar(30) not null, querytype tinyint not null, query varchar(255) null)",
        "insert into spt_mda values ('SET_AUTOCOMMIT_ON', 2, 'set chained off'),"
            + " ('SET_AUTOCOMMIT_OFF', 2, 'set chained on'),"
            + " ('SET_ISOLATION', 2, 'set transaction isolation level ')",
    };

    final String user, password;
    final List<String> databases;
    final KeyPair keys;
    private volatile int versionMajor = 16;
    private final String h2Prefix;
    private final List<Connection> owners = new ArrayList<>();  // keeps each in-memory database open
    private final ServerSocket listener;
    private String certificatePem;  // the TLS listener's certificate, or null
    volatile String keytab, servicePrincipal;  // Kerberos logins, or null
    private final Thread acceptor;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private SybaseStandIn(int port, int versionMajor, boolean tls, String user, String password, String... databases) throws IOException {
        if (databases.length == 0) throw new IllegalArgumentException("at least one database is needed");
        this.user = user;
        this.password = password;
        this.databases = List.of(databases);
        this.versionMajor = versionMajor;
        this.h2Prefix = "standin" + INSTANCES.incrementAndGet() + "_";
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            keys = g.generateKeyPair();
            for (String db : databases) {
                Connection c = DriverManager.getConnection(url(db));
                owners.add(c);
                try (Statement st = c.createStatement()) {
                    for (String sql : INIT) st.execute(sql);
                }
            }
        } catch (SQLException | NoSuchAlgorithmException e) {
            closeDatabases();
            throw new IOException("stand-in set-up failed: " + e.getMessage(), e);
        }
        listener = tls ? openTlsListener(port) : openListener(port);
        acceptor = new Thread(this::acceptLoop, "standin-accept-" + listener.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a stand-in reporting version major 16; returns once it listens on 127.0.0.1:port (0 = any free port). */
    public static SybaseStandIn start(int port, String user, String password, String... databases) throws IOException {
        return new SybaseStandIn(port, 16, false, user, password, databases);
    }

    /** Starts a stand-in as start does, whose listener speaks TLS from the first byte. */
    public static SybaseStandIn startTls(int port, String user, String password, String... databases) throws IOException {
        return new SybaseStandIn(port, 16, true, user, password, databases);
    }

    /** Starts a stand-in that reports the given version major (LOGINACK and @@version). */
    public static SybaseStandIn start(int port, int versionMajor, String user, String password, String... databases)
            throws IOException {
        return new SybaseStandIn(port, versionMajor, false, user, password, databases);
    }

    public int port() {
        return listener.getLocalPort();
    }

    /** The TLS listener's certificate as PEM text; null without TLS. */
    public String certificatePem() {
        return certificatePem;
    }

    /** Accepts Kerberos logins for the service principal, whose keys are in the keytab. */
    public void setKerberos(String keytab, String servicePrincipal) {
        this.servicePrincipal = servicePrincipal;
        this.keytab = keytab;
    }

    /** Changes the version major reported to the sessions that log in from now on. */
    public void setVersionMajor(int major) {
        versionMajor = major;
    }

    int versionMajor() {
        return versionMajor;
    }

    /** The @@version text, built from the version major and the H2 under the stand-in. */
    String version() {
        return "StandIn/" + versionMajor + ".0/H2 " + org.h2.engine.Constants.VERSION + "/Java "
                + Runtime.version().feature() + "/" + System.getProperty("os.name") + "/64-bit";
    }

    /** The listening socket, on the loopback address only. */
    private ServerSocket openListener(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** A TLS listening socket on loopback, over an RSA key pair and self-signed certificate that keytool makes now. */
    private ServerSocket openTlsListener(int port) throws IOException {
        Path dir = Files.createTempDirectory("standin-tls");
        Path store = dir.resolve("server.p12");
        char[] secret = "standin".toCharArray();
        try {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=localhost",
                    "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "standin")
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes());
            if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (var in = Files.newInputStream(store)) {
                keys.load(in, secret);
            }
            certificatePem = "-----BEGIN CERTIFICATE-----\n"
                    + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(keys.getCertificate("standin").getEncoded())
                    + "\n-----END CERTIFICATE-----\n";
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, secret);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
            return tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("stand-in TLS set-up failed: " + e.getMessage(), e);
        } finally {
            Files.deleteIfExists(store);
            Files.delete(dir);
        }
    }

    private String url(String db) {
        return "jdbc:h2:mem:" + h2Prefix + db
                + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
    }

    /** A new H2 connection to a database, in schema dbo. */
    Connection connect(String db) throws SQLException {
        return DriverManager.getConnection(url(db) + ";SCHEMA=dbo");
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                clients.add(s);
                Thread t = new Thread(new Session(this, s), "standin-client-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!listener.isClosed()) e.printStackTrace();
            }
        }
    }

    void ended(Socket s) {
        clients.remove(s);
    }

    /** Stops listening, drops the clients and discards the databases. */
    @Override
    public void close() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try { s.close(); } catch (IOException ignored) { }
        }
        closeDatabases();
    }

    private void closeDatabases() {
        for (Connection c : owners) {
            try (Statement st = c.createStatement()) {
                st.execute("shutdown");
            } catch (SQLException ignored) {
            }
        }
        owners.clear();
    }

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>();
        int major = 16;
        String certificateFile = null;
        String[] kerberos = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--version") && i + 1 < args.length) major = Integer.parseInt(args[++i]);
            else if (args[i].equals("--tls") && i + 1 < args.length) certificateFile = args[++i];
            else if (args[i].equals("--kerberos") && i + 2 < args.length) kerberos = new String[] {args[++i], args[++i]};
            else rest.add(args[i]);
        }
        if (rest.size() < 4) {
            System.err.println("usage: standin.SybaseStandIn <port> <user> <password> <database> [<database>...] [--version <major>] [--tls <certificate file>] [--kerberos <keytab> <principal>]");
            System.exit(2);
        }
        SybaseStandIn s = new SybaseStandIn(Integer.parseInt(rest.get(0)), major, certificateFile != null, rest.get(1), rest.get(2),
                rest.subList(3, rest.size()).toArray(new String[0]));
        if (certificateFile != null) Files.writeString(Path.of(certificateFile), s.certificatePem());
        if (kerberos != null) s.setKerberos(kerberos[0], kerberos[1]);
        System.out.println("listening on 127.0.0.1:" + s.port());
        System.out.flush();
        s.acceptor.join();
    }
}
