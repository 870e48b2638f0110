// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// A small TDS 5.0 server over in-memory H2 databases, following /work/notes/tds-protocol.md.
//
//   java -cp <test classpath> standin.SybaseStandIn <port> <user> <password> <database> [<database>...] [--version <major>]
//
// In process: SybaseStandIn.start(port, user, password, databases...), port(), close().
// Files: Wire (packets, tokens), Session (login, requests, batch error rule), Sql (split, rewrite),
// Results (H2 rows as ROWFMT/ROW), Procedures (exec).
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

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
    private final Thread acceptor;
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

    private SybaseStandIn(int port, int versionMajor, String user, String password, String... databases) throws IOException {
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
        listener = openListener(port);
        acceptor = new Thread(this::acceptLoop, "standin-accept-" + listener.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a stand-in reporting version major 16; returns once it listens on 127.0.0.1:port (0 = any free port). */
    public static SybaseStandIn start(int port, String user, String password, String... databases) throws IOException {
        return new SybaseStandIn(port, 16, user, password, databases);
    }

    /** Starts a stand-in that reports the given version major (LOGINACK and @@version). */
    public static SybaseStandIn start(int port, int versionMajor, String user, String password, String... databases)
            throws IOException {
        return new SybaseStandIn(port, versionMajor, user, password, databases);
    }

    public int port() {
        return listener.getLocalPort();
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

    /** The listening socket, on the loopback address only. A TLS listening mode would make it here. */
    private ServerSocket openListener(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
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
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--version") && i + 1 < args.length) major = Integer.parseInt(args[++i]);
            else rest.add(args[i]);
        }
        if (rest.size() < 4) {
            System.err.println("usage: standin.SybaseStandIn <port> <user> <password> <database> [<database>...] [--version <major>]");
            System.exit(2);
        }
        SybaseStandIn s = start(Integer.parseInt(rest.get(0)), major, rest.get(1), rest.get(2),
                rest.subList(3, rest.size()).toArray(new String[0]));
        System.out.println("listening on 127.0.0.1:" + s.port());
        System.out.flush();
        s.acceptor.join();
    }
}
