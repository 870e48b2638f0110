// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// One client connection: the login, then each request until LOGOUT or end of stream.
//
// Error rule: an error in one statement of a batch sends EED + DONE (ERROR bit) for that statement,
// and the rest of the batch still runs (every error is treated as non-fatal to the batch).
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.Socket;
import java.security.spec.MGF1ParameterSpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

final class Session implements Runnable, Sql.Context {
    static final String SERVER_NAME = "standin";
    static final int DEFAULT_TEXTSIZE = 32768;

    private final SybaseStandIn server;
    private final Socket socket;
    private Wire wire;
    private String db;
    private final Map<String, Connection> conns = new LinkedHashMap<>();  // one H2 connection per database used
    private boolean chained, quotedIdentifier;
    private int trancount, isolation = 1, textSize = DEFAULT_TEXTSIZE;
    private BigDecimal lastIdentity = BigDecimal.ZERO;
    private String procName = "";

    Session(SybaseStandIn server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try (Socket s = socket) {
            wire = new Wire(new BufferedInputStream(s.getInputStream()), new BufferedOutputStream(s.getOutputStream()));
            if (!login()) return;
            byte[] msg;
            while ((msg = wire.readMessage()) != null && request(msg)) {
                // one reply per request
            }
        } catch (IOException e) {
            // the client went away or broke the protocol: end the session
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            for (Connection c : conns.values()) {
                try { c.close(); } catch (SQLException ignored) { }  // H2 rolls back what is open
            }
            server.ended(socket);
        }
    }

    // ---------------------------------------------------------------- login

    private static String field(byte[] rec, int off, int max) {
        int len = Math.min(rec[off + max] & 0xFF, max);
        return new String(rec, off, len, java.nio.charset.StandardCharsets.UTF_8);
    }

    private boolean login() throws IOException {
        byte[] rec = wire.readMessage();
        if (rec == null) return false;
        if (wire.lastType != 0x02 || rec.length < 568) throw new IOException("expected a login record");
        String user = field(rec, 31, 30);
        String password;
        Kerberos kerberos = null;
        switch (rec[514] & 0xFF) {  // lseclogin
            case 0x00: password = field(rec, 62, 30); break;
            case 0x20: password = encryptedPassword(); break;
            case 0x10:  // security session: Kerberos; the principal stands for user and password
                kerberos = Kerberos.accept(server, rec);
                user = kerberos.user;
                password = kerberos.user != null ? server.password : null;
                break;
            default: password = null;
        }
        Wire.Reply r = wire.reply();
        if (password == null || !user.equals(server.user) || !password.equals(server.password)) {
            eed(r, 4002, 14, "ZZZZZ", "Login failed.");
            loginAck(r, 6);
            r.done(Wire.DONE, Wire.ERROR, 0, 0);
            r.end();
            return false;
        }
        db = server.databases.get(0);
        try {
            conn();
        } catch (SQLException e) {
            sqlError(e, r, Wire.DONE);
            r.end();
            return false;
        }
        if (kerberos != null) kerberos.sendToken(r);
        loginAck(r, 5);
        envChange(r, 1, db, "");
        // The language and character set are always us_english and utf8, whatever the login record
        // asks for, where ASE takes them from the login record.
        envChange(r, 2, "us_english", "");
        envChange(r, 3, "utf8", "");
        envChange(r, 4, String.valueOf(Wire.PACKET), "");
        eed(r, 5701, 10, "ZZZZZ", "Changed database context to '" + db + "'.");
        eed(r, 5703, 10, "ZZZZZ", "Changed language setting to 'us_english'.");
        r.done(Wire.DONE, 0, 0, 0);
        r.end();
        return true;
    }

    /** The exchange of the encrypted password; returns the password, or null if it can't be had. */
    private String encryptedPassword() throws IOException {
        Wire.Reply r = wire.reply();
        loginAck(r, 7);
        byte[] key = server.keys.getPublic().getEncoded();
        r.raw(new Wire.Buf().u8(0x65).u8(3).u8(1).u16(0x1E));  // MSG: len 3, status 1 (has args), msgid 0x1E
        r.token(0xEC, new Wire.Buf().u16(2)
                .str8("").u8(0).u32(0).u8(56).u8(0)             // INT4: cipher suite
                .str8("").u8(0).u32(0).u8(0x25).u8(255).u8(0)); // VARBINARY: public key
        r.raw(new Wire.Buf().u8(0xD7).u32(1).u8(key.length).raw(key));
        r.done(Wire.DONE, 0, 0, 0);
        r.end();

        byte[] msg = wire.readMessage();
        if (msg == null || wire.lastType != 0x02) return null;
        Wire.In in = new Wire.In(msg);
        List<Wire.Param> params = new ArrayList<>();
        byte[] cipherText = null;
        while (in.more()) {
            int t = in.u8();
            if (t == 0x65) in.bytes(in.u8());
            else if (t == 0xEC) params = Wire.readParamFmt(in);
            else if (t == 0xD7) {
                Wire.readParamValues(in, params);
                for (Wire.Param p : params)
                    if (cipherText == null && p.type == 0x25 && p.value.length > 0) cipherText = p.value;
            } else return null;
        }
        if (cipherText == null) return null;
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/OAEPPadding");
            c.init(Cipher.DECRYPT_MODE, server.keys.getPrivate(),
                    new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT));
            return new String(c.doFinal(cipherText), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException e) {
            return null;
        }
    }

    private void loginAck(Wire.Reply r, int status) throws IOException {
        r.token(0xAD, new Wire.Buf().u8(status).u8(5).u8(0).u8(0).u8(0).str8(SERVER_NAME)
                .u8(server.versionMajor()).u8(0).u8(0).u8(0));
    }

    private void envChange(Wire.Reply r, int type, String now, String old) throws IOException {
        r.token(0xE3, new Wire.Buf().u8(type).str8(now).str8(old));
    }

    // ---------------------------------------------------------------- requests

    /** Handles one request message; false ends the session. */
    private boolean request(byte[] msg) throws IOException {
        if (wire.lastType != 0x0F) throw new IOException("unexpected packet type " + wire.lastType);
        Wire.In in = new Wire.In(msg);
        while (in.more()) {
            int t = in.u8();
            switch (t) {
                case 0x21: {  // LANGUAGE
                    long len = in.u32();
                    in.u8();  // status
                    language(in.str((int) len - 1));
                    break;
                }
                case 0x71: {  // LOGOUT
                    Wire.Reply r = wire.reply();
                    r.done(Wire.DONE, 0, 0, 0);
                    r.end();
                    return false;
                }
                case 0xE6: {  // DBRPC: len, the procedure's name, options, then its parameters
                    in.u16();
                    String name = Sql.parseExec("exec " + in.str(in.u8()), new ArrayList<>());
                    List<Sql.Arg> args = StoredProcedures.rpcArgs(in, in.u16());
                    Wire.Reply r = wire.reply();
                    exec(name, args, r);
                    r.end();
                    break;
                }
                default: {
                    Wire.Reply r = wire.reply();
                    // Any token other than LANGUAGE, LOGOUT and DBRPC, such as a dynamic-SQL or
                    // cursor request, gets this error and the rest of the message is dropped,
                    // where ASE accepts those requests.
                    error(r, 0, 16, "Request token 0x" + Integer.toHexString(t) + " is not supported by the stand-in.");
                    r.end();
                    return true;
                }
            }
        }
        return true;
    }

    private void language(String batch) throws IOException {
        Wire.Reply r = wire.reply();
        List<String> statements = Sql.split(batch);
        if (StoredProcedures.isCreate(statements)) statements = List.of(String.join(";", statements));  // the body runs to the batch's end
        if (statements.isEmpty()) r.done(Wire.DONE, 0, transtate(), 0);
        for (String s : statements) statement(s, r);
        r.end();
    }

    /** Runs one statement: the commands the stand-in does itself, else H2. */
    private void statement(String stmt, Wire.Reply r) throws IOException {
        String[] w = Sql.words(stmt, 6);
        try {
            switch (w[0]) {
                case "use": use(Sql.unquoteName(stmt.substring(3)), r); return;
                case "set": if (set(w, r)) return; break;
                case "begin": if (w[1].startsWith("tran")) { begin(r); return; } break;
                case "commit": commit(r); return;
                case "rollback": rollback(r); return;
                case "exec": case "execute": exec(stmt, r); return;
                case "create": case "drop": if (StoredProcedures.ddl(this, stmt, r)) return; break;
                default: break;
            }
            if (chained && trancount == 0) trancount = 1;  // chained mode: a statement starts the transaction
            execute(Sql.rewrite(stmt, this), r, Wire.DONE);
        } catch (SQLException e) {
            sqlError(e, r, Wire.DONE);
        } catch (RuntimeException e) {
            error(r, 0, 16, "Stand-in failure: " + e);
        }
    }

    /** Runs SQL on H2 in the current database and sends its result or count, ending with doneToken. */
    void execute(String sql, Wire.Reply r, int doneToken) throws SQLException, IOException {
        execute(sql, List.of(), r, doneToken);
    }

    /** As execute, with the values of the statement's ? markers. */
    void execute(String sql, List<Object> values, Wire.Reply r, int doneToken) throws SQLException, IOException {
        String first = Sql.words(sql, 1)[0];
        boolean insert = first.equals("insert");
        boolean dml = insert || first.equals("update") || first.equals("delete") || first.equals("merge");
        Connection c = conn();
        try (PreparedStatement st = insert ? c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : c.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) st.setObject(i + 1, values.get(i));
            boolean hasResult = st.execute();
            if (insert) lastIdentity = identity(st);
            if (hasResult) {
                try (ResultSet rs = st.getResultSet()) {
                    int rows = Results.send(rs, c, textSize, r);
                    r.done(doneToken, Wire.COUNT | inxact(), transtate(), rows);
                }
            } else {
                r.done(doneToken, (dml ? Wire.COUNT : 0) | inxact(), transtate(), dml ? st.getUpdateCount() : 0);
            }
        }
    }

    /** The identity value an insert generated, or 0 (as @@identity after an insert without one). */
    private static BigDecimal identity(Statement st) throws SQLException {
        BigDecimal last = BigDecimal.ZERO;
        try (ResultSet keys = st.getGeneratedKeys()) {
            while (keys.next() && keys.getMetaData().isAutoIncrement(1)) last = keys.getBigDecimal(1);
        }
        return last;
    }

    private void use(String name, Wire.Reply r) throws IOException, SQLException {
        if (!server.databases.contains(name)) {
            error(r, 911, 11, "Attempt to locate entry in sysdatabases for database '" + name
                    + "' by name failed - no entry found under that name. Make sure that name is entered properly.");
            return;
        }
        String old = db;
        db = name;
        conn();
        envChange(r, 1, db, old);
        eed(r, 5701, 10, "ZZZZZ", "Changed database context to '" + db + "'.");
        r.done(Wire.DONE, inxact(), transtate(), 0);
    }

    /** The SET options the stand-in keeps; false for any other, which H2 then gets as it is. */
    private boolean set(String[] w, Wire.Reply r) throws IOException, SQLException {
        switch (w[1]) {
            case "textsize": {
                if (!w[2].matches("\\d{1,18}")) throw new SQLException("Incorrect syntax near '" + w[2] + "'.", "42000", 102);
                int n = (int) Math.min(Long.parseLong(w[2]), Integer.MAX_VALUE);
                textSize = n <= 0 ? DEFAULT_TEXTSIZE : n;
                break;
            }
            case "quoted_identifier": quotedIdentifier = onOff(w[2]); break;
            case "chained": {
                boolean on = onOff(w[2]);
                if (trancount > 0) {
                    error(r, 226, 16, "SET CHAINED command not allowed within multi-statement transaction.");
                    return true;
                }
                chained = on;
                applyMode();
                break;
            }
            case "transaction": {
                if (!w[2].equals("isolation") || !w[3].equals("level")) return false;
                String level = (w[4] + " " + w[5]).trim();
                int n = List.of("0", "1", "2", "3").indexOf(w[4]);
                if (n < 0) n = List.of("read uncommitted", "read committed", "repeatable read", "serializable").indexOf(level);
                if (n < 0) return false;
                for (Connection c : conns.values()) c.setTransactionIsolation(jdbcIsolation(n));
                isolation = n;
                break;
            }
            default: return false;
        }
        r.done(Wire.DONE, inxact(), transtate(), 0);
        return true;
    }

    private static boolean onOff(String v) throws SQLException {
        if (!v.equals("on") && !v.equals("off")) throw new SQLException("Incorrect syntax near '" + v + "'.", "42000", 102);
        return v.equals("on");
    }

    private static int jdbcIsolation(int level) {
        return new int[] {Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
            Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE}[level];
    }

    // ---------------------------------------------------------------- transactions

    private void begin(Wire.Reply r) throws IOException, SQLException {
        trancount++;
        applyMode();
        r.done(Wire.DONE, inxact(), transtate(), 0);
    }

    private void commit(Wire.Reply r) throws IOException, SQLException {
        if (trancount == 0 && !chained) {
            error(r, 3902, 16, "The COMMIT TRANSACTION request has no corresponding BEGIN TRANSACTION.");
            return;
        }
        if (trancount > 1) {
            trancount--;
        } else {
            for (Connection c : conns.values()) if (!c.getAutoCommit()) c.commit();
            trancount = 0;
            applyMode();
        }
        r.done(Wire.DONE, inxact(), transtate(), 0);
    }

    private void rollback(Wire.Reply r) throws IOException, SQLException {
        if (trancount == 0 && !chained) {
            error(r, 3903, 16, "The ROLLBACK TRANSACTION request has no corresponding BEGIN TRANSACTION.");
            return;
        }
        for (Connection c : conns.values()) if (!c.getAutoCommit()) c.rollback();
        trancount = 0;
        applyMode();
        r.done(Wire.DONE, inxact(), transtate(), 0);
    }

    /** H2 auto-commits exactly when the session is unchained and outside begin tran ... commit. */
    private void applyMode() throws SQLException {
        boolean auto = !chained && trancount == 0;
        for (Connection c : conns.values()) if (c.getAutoCommit() != auto) c.setAutoCommit(auto);
    }

    int inxact() {
        return trancount > 0 ? Wire.INXACT : 0;
    }

    int transtate() {
        return trancount > 0 ? 1 : 0;
    }

    /** The H2 connection of the current database, opened with the session's settings. */
    Connection conn() throws SQLException {
        return conn(db);
    }

    /** The H2 connection of a database of the server, opened with the session's settings. */
    Connection conn(String database) throws SQLException {
        Connection c = conns.get(database);
        if (c == null) {
            c = server.connect(database);
            c.setAutoCommit(!chained && trancount == 0);
            c.setTransactionIsolation(jdbcIsolation(isolation));
            conns.put(database, c);
        }
        return c;
    }

    /** The names of the server's databases. */
    List<String> databases() {
        return server.databases;
    }

    // ---------------------------------------------------------------- procedures

    /** A language exec; `exec db..name` ([db..name], [db]..name) runs the procedure with db as the current database. */
    private void exec(String stmt, Wire.Reply r) throws IOException {
        List<Sql.Arg> args = new ArrayList<>();
        String name = Sql.parseExec(stmt, args), database = Sql.execDatabase(stmt), home = db;
        if (database != null && !server.databases.contains(database)) {
            error(r, 911, 11, "Attempt to locate entry in sysdatabases for database '" + database
                    + "' by name failed - no entry found under that name. Make sure that name is entered properly.");
            return;
        }
        db = database != null ? database : db;
        try {
            exec(name, args, r);
        } finally {
            db = home;
        }
    }

    /** Runs a procedure (language exec or DBRPC): its results, RETURNSTATUS, its output parameters, DONEPROC. */
    private void exec(String name, List<Sql.Arg> args, Wire.Reply r) throws IOException {
        Procedures.Procedure p = Procedures.find(this, name);
        if (p == null) {
            error(r, 2812, 16, "Stored procedure '" + name + "' not found. Specify owner.objectname or use sp_help to"
                    + " check whether the object exists (sp_help may produce lots of output).");
            return;
        }
        int status;
        procName = name;
        try {
            status = p.call(this, args, r);
        } catch (SQLException e) {
            sqlError(e, r, Wire.DONEINPROC);
            status = -6;
        } finally {
            procName = "";
        }
        r.raw(new Wire.Buf().u8(0x79).u32(status));
        p.sendOutputs(r);
        r.done(Wire.DONEPROC, (status == 0 ? 0 : Wire.ERROR) | inxact(), transtate(), 0);
    }

    // ---------------------------------------------------------------- session values for the rewrite

    @Override
    public boolean quotedIdentifier() {
        return quotedIdentifier;
    }

    @Override
    public String dbName() {
        return db;
    }

    @Override
    public String globalVariable(String name) {
        switch (name) {
            case "@@version": return Sql.quote(server.version());
            case "@@trancount": return String.valueOf(trancount);
            case "@@identity": return lastIdentity.toPlainString();
            default: return null;
        }
    }

    // ---------------------------------------------------------------- messages

    private void eed(Wire.Reply r, long number, int severity, String sqlState, String text) throws IOException {
        // The state byte and the line number are always 1 and the status byte 0, where ASE reports
        // the message's actual state and the line of the batch that raised it.
        r.token(0xE5, new Wire.Buf().u32(number).u8(1).u8(severity).str8(sqlState).u8(0).u16(transtate())
                .str16(text).str8(SERVER_NAME).str8(procName).u16(1));
    }

    /** An error of the stand-in's own: EED + DONE with ERROR. */
    private void error(Wire.Reply r, long number, int severity, String text) throws IOException {
        eed(r, number, severity, "ZZZZZ", text);
        r.done(Wire.DONE, Wire.ERROR | inxact(), transtate(), 0);
    }

    /** An error from H2: its code, SQLSTATE and text; severity 15 for syntax errors, else 16. */
    private void sqlError(SQLException e, Wire.Reply r, int doneToken) throws IOException {
        int code = e.getErrorCode();
        boolean syntax = code == 42000 || code == 42001 || code == 102;
        // The message number is H2's own error code rather than an ASE message number, so a
        // missing table, for example, does not come as ASE's 208.
        eed(r, code, syntax ? 15 : 16, e.getSQLState() == null ? "ZZZZZ" : e.getSQLState(), String.valueOf(e.getMessage()));
        r.done(doneToken, Wire.ERROR | inxact(), transtate(), 0);
    }
}
