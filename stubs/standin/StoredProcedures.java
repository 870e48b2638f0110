// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// Stored procedures: `create procedure` / `drop procedure`, kept per database in H2 (table
// spt_procedures, made with the first procedure), and the run of a procedure's body on H2 with its
// parameters bound, for a language `exec` and for a DBRPC request.
//
// A body is a list of statements separated by ';' (as a batch is). Besides what a batch runs, it
// takes `declare @v type`, `select @v = expr, ... [from ...]`, `set @v = expr` and `return [n]`;
// @name in any statement is the parameter's or variable's value, bound as a typed ? marker.
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StoredProcedures {
    private StoredProcedures() {
    }

    /** One declared parameter: `@name type [= default] [output]`. */
    static final class Param {
        final String name;          // with its '@'
        final String type;          // as declared, lower-cased: int, varchar(30), numeric(10,2) ...
        final boolean output;
        final boolean hasDefault;
        final Object defaultValue;  // String, BigDecimal or null (as a language exec argument)

        Param(String name, String type, boolean output, boolean hasDefault, Object defaultValue) {
            this.name = name;
            this.type = type;
            this.output = output;
            this.hasDefault = hasDefault;
            this.defaultValue = defaultValue;
        }
    }

    private static final Pattern CREATE = Pattern.compile("(?is)\\s*create\\s+proc(?:edure)?\\s+(\\S+?)\\s*(?:;\\s*\\d+)?(?=[\\s(@]|$)(.*)");
    private static final Pattern PARAM = Pattern.compile(
            "(?is)\\s*(@\\w+)\\s+(\\w+(?:\\s*\\(\\s*\\d+\\s*(?:,\\s*\\d+\\s*)?\\))?)\\s*(?:=\\s*(.*?))?\\s*(\\bout(?:put)?)?\\s*");
    private static final Pattern VARIABLE = Pattern.compile("(?s)\\s*(@\\w+)\\s*=\\s*(.+)");

    /** True when the batch's first statement is `create proc[edure]`: the whole batch is then its text. */
    static boolean isCreate(List<String> statements) {
        if (statements.isEmpty()) return false;
        String[] w = Sql.words(statements.get(0), 2);
        return w[0].equals("create") && (w[1].equals("procedure") || w[1].equals("proc"));
    }

    /** `create procedure` and `drop procedure` (the caller checked the first word), ending with DONE; false for any other statement. */
    static boolean ddl(Session session, String stmt, Wire.Reply r) throws SQLException, IOException {
        String[] w = Sql.words(stmt, 2);
        if (!w[1].equals("procedure") && !w[1].equals("proc")) return false;
        Connection c = session.conn();
        if (w[0].equals("create")) {
            String name = parse(stmt).name;
            if (source(c, name) != null)
                throw new SQLException("There is already an object named '" + name + "' in the database.", "42S01", 2714);
            if (!hasTable(c)) {
                try (PreparedStatement ps = c.prepareStatement("create table spt_procedures (name varchar(255) primary key, source clob not null)")) {
                    ps.execute();
                }
            }
            try (PreparedStatement ps = c.prepareStatement("insert into spt_procedures (name, source) values (?, ?)")) {
                ps.setString(1, name);
                ps.setString(2, stmt);
                ps.executeUpdate();
            }
        } else {
            for (String n : stmt.trim().replaceFirst("(?is)^drop\\s+proc(edure)?\\s+", "").split(",")) {
                String name = bareName(n.trim());
                if (source(c, name) == null)
                    throw new SQLException("Cannot drop the procedure '" + name + "', because it doesn't exist in the system catalogs.", "42000", 3701);
                try (PreparedStatement ps = c.prepareStatement("delete from spt_procedures where name = ?")) {
                    ps.setString(1, name);
                    ps.executeUpdate();
                }
            }
        }
        r.done(Wire.DONE, session.inxact(), session.transtate(), 0);
        return true;
    }

    /** The last part of a dotted name, without [..] or "..". */
    private static String bareName(String name) {
        return Sql.unquoteName(name.substring(name.lastIndexOf('.') + 1));
    }

    private static boolean hasTable(Connection c) throws SQLException {
        try (PreparedStatement ps = c.prepareStatement("select count(*) from INFORMATION_SCHEMA.TABLES where table_schema = 'dbo' and table_name = ?")) {
            ps.setString(1, "spt_procedures");
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    /** The create text of a procedure of the current database, or null. */
    private static String source(Connection c, String name) throws SQLException {
        if (!hasTable(c)) return null;
        try (PreparedStatement ps = c.prepareStatement("select source from spt_procedures where name = ?")) {
            ps.setString(1, name);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** The procedures kept in a database (by its H2 connection), in name order, as the catalog lists them: owner dbo. */
    static List<Catalog.StoredProcedure> list(Connection c) throws SQLException {
        List<Catalog.StoredProcedure> all = new ArrayList<>();
        if (!hasTable(c)) return all;
        try (PreparedStatement ps = c.prepareStatement("select source from spt_procedures order by name");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Stored p = parse(rs.getString(1));
                List<Catalog.Parameter> params = new ArrayList<>();
                for (Param q : p.params) params.add(new Catalog.Parameter(q.name, q.type, q.output));
                all.add(new Catalog.StoredProcedure("dbo", p.name, params));
            }
        }
        return all;
    }

    /** The stored procedure of that name in the current database, ready for one call; null if there is none. */
    static Procedures.Procedure find(Session session, String name) {
        try {
            String text = source(session.conn(), name);
            return text == null ? null : parse(text);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Index of the first top-level match of p (outside quotes and parentheses) at or after from, or
     * -1; with word set, only a match at the start of a word counts.
     */
    private static int topLevel(String s, int from, Pattern p, boolean word) {
        int depth = 0;
        for (int i = from; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\'' || ch == '"' || ch == '[') { i = Sql.quoteEnd(s, i) - 1; continue; }
            if (ch == '(') depth++;
            else if (ch == ')') depth--;
            else if (depth == 0 && (!word || i == 0 || !Character.isLetterOrDigit(s.charAt(i - 1)) && s.charAt(i - 1) != '_' && s.charAt(i - 1) != '@')
                    && p.matcher(s).region(i, s.length()).lookingAt()) return i;
        }
        return -1;
    }

    private static final Pattern AS = Pattern.compile("(?i)as\\b");
    private static final Pattern COMMA = Pattern.compile(",");
    private static final Pattern LIST_END = Pattern.compile("(?i)(from|where|group|having|order|union)\\b");

    /** Splits at the top-level commas. */
    private static List<String> items(String s) {
        List<String> out = new ArrayList<>();
        int start = 0, i;
        while ((i = topLevel(s, start, COMMA, false)) >= 0) {
            out.add(s.substring(start, i));
            start = i + 1;
        }
        out.add(s.substring(start));
        return out;
    }

    /** Reads a `create procedure` text: name, parameters, body. */
    private static Stored parse(String text) throws SQLException {
        Matcher m = CREATE.matcher(text);
        if (!m.matches()) throw new SQLException("Incorrect syntax near 'procedure'.", "42000", 102);
        String name = bareName(m.group(1));
        String rest = m.group(2);
        int as = topLevel(rest, 0, AS, true);
        if (as < 0) throw new SQLException("Incorrect syntax near '" + name + "': AS is missing.", "42000", 102);
        String head = rest.substring(0, as).trim().replaceFirst("(?is)\\s*with\\s+recompile$", "");
        if (head.startsWith("(") && head.endsWith(")")) head = head.substring(1, head.length() - 1);
        List<Param> params = new ArrayList<>();
        if (!head.isBlank()) {
            for (String item : items(head)) {
                Matcher p = PARAM.matcher(item);
                if (!p.matches()) throw new SQLException("Incorrect syntax near '" + item.trim() + "'.", "42000", 102);
                params.add(new Param(p.group(1), p.group(2).toLowerCase(Locale.ROOT).replaceAll("\\s+", ""), p.group(4) != null,
                        p.group(3) != null, p.group(3) == null ? null : Sql.literal(p.group(3).trim())));
            }
        }
        return new Stored(name, params, rest.substring(as + 2));
    }

    /** A declared variable or parameter and its value. */
    private static final class Var {
        final String type;
        Object value;
        Var(String type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

    /** A stored procedure as read for one call; the call keeps its output parameters for sendOutputs. */
    static final class Stored implements Procedures.Procedure {
        final String name;
        final List<Param> params;
        private final String body;
        private Wire.Buf outputs;

        Stored(String name, List<Param> params, String body) {
            this.name = name;
            this.params = params;
            this.body = body;
        }

        @Override
        public int call(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
            Map<String, Var> vars = new LinkedHashMap<>();
            List<Param> returned = bind(args, vars);
            int status = 0;
            for (String stmt : Sql.split(body)) {
                Integer end = statement(session, stmt, vars, r);
                if (end != null) { status = end; break; }
            }
            outputs = encode(session.conn(), returned, vars);
            return status;
        }

        @Override
        public void sendOutputs(Wire.Reply r) throws IOException {
            if (outputs != null) r.raw(outputs);
        }

        /** Gives each parameter its argument or default; returns the output parameters the call asked back. */
        private List<Param> bind(List<Sql.Arg> args, Map<String, Var> vars) throws SQLException {
            Map<String, Sql.Arg> given = new LinkedHashMap<>();
            int position = 0;
            for (Sql.Arg a : args) {
                Param p = null;
                if (a.name == null) {
                    if (position < params.size()) p = params.get(position++);
                    else throw new SQLException("Procedure " + name + " has too many arguments specified.", "42000", 8144);
                } else {
                    for (Param q : params) if (q.name.equalsIgnoreCase(a.name)) p = q;
                    if (p == null) throw new SQLException(a.name + " is not a parameter for procedure " + name + ".", "42000", 8145);
                }
                given.put(p.name, a);
            }
            List<Param> returned = new ArrayList<>();
            for (Param p : params) {
                Sql.Arg a = given.get(p.name);
                if (a == null && !p.hasDefault)
                    throw new SQLException("Procedure " + name + " expects parameter " + p.name + ", which was not supplied.", "42000", 201);
                Object v = a == null ? p.defaultValue : a.value;
                // `@b output` in a language exec names a variable of the batch, which the stand-in does not keep
                if (a != null && a.output && v instanceof String && ((String) v).startsWith("@")) v = null;
                vars.put(key(p.name), new Var(p.type, v));
                if (a != null && a.output && p.output) returned.add(p);
            }
            return returned;
        }

        /** Runs one statement of the body; the return status when it was `return`, else null. */
        private Integer statement(Session session, String stmt, Map<String, Var> vars, Wire.Reply r) throws SQLException, IOException {
            String[] w = Sql.words(stmt, 2);
            if (w[0].equals("return")) {
                String expr = stmt.trim().substring(6).trim();
                Object v = expr.isEmpty() ? 0 : first(session, "select cast(" + expr + " as int)", vars);
                return v == null ? 0 : ((Number) v).intValue();
            }
            if (w[0].equals("declare")) {
                for (String item : items(stmt.trim().substring(7))) {
                    Matcher m = PARAM.matcher(item);
                    if (!m.matches() || m.group(3) != null || m.group(4) != null)
                        throw new SQLException("Incorrect syntax near '" + item.trim() + "'.", "42000", 102);
                    vars.put(key(m.group(1)), new Var(m.group(2).toLowerCase(Locale.ROOT).replaceAll("\\s+", ""), null));
                }
                return null;
            }
            Matcher set = VARIABLE.matcher(w[0].equals("set") ? stmt.trim().substring(3) : "");
            if (set.matches()) {
                Var v = variable(vars, set.group(1));
                v.value = first(session, "select cast(" + set.group(2) + " as " + v.type + ")", vars);
                return null;
            }
            if (w[0].equals("select") && VARIABLE.matcher(stmt.trim().substring(6)).matches()) {
                assign(session, stmt.trim().substring(6), vars, r);
                return null;
            }
            List<Object> values = new ArrayList<>();
            session.execute(bindVariables(Sql.rewrite(stmt, session), vars, values), values, r, Wire.DONEINPROC);
            return null;
        }

        /** `select @v = expr, ... [from ...]`: the variables take the values of the last row. */
        private void assign(Session session, String list, Map<String, Var> vars, Wire.Reply r) throws SQLException, IOException {
            int end = topLevel(list, 0, LIST_END, true);
            List<String> targets = new ArrayList<>();
            StringBuilder select = new StringBuilder("select ");
            for (String item : items(end < 0 ? list : list.substring(0, end))) {
                Matcher m = VARIABLE.matcher(item);
                if (!m.matches())
                    throw new SQLException("A SELECT statement that assigns a value to a variable must not be combined with data-retrieval operations.", "42000", 141);
                Var v = variable(vars, m.group(1));
                select.append(targets.isEmpty() ? "" : ", ").append("cast(").append(m.group(2)).append(" as ").append(v.type).append(')');
                targets.add(key(m.group(1)));
            }
            if (end >= 0) select.append(' ').append(list.substring(end));
            List<Object> values = new ArrayList<>();
            String sql = bindVariables(Sql.rewrite(select.toString(), session), vars, values);
            int rows = 0;
            try (PreparedStatement ps = session.conn().prepareStatement(sql)) {
                for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        rows++;
                        for (int i = 0; i < targets.size(); i++) vars.get(targets.get(i)).value = rs.getObject(i + 1);
                    }
                }
            }
            r.done(Wire.DONEINPROC, Wire.COUNT | session.inxact(), session.transtate(), rows);
        }
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static Var variable(Map<String, Var> vars, String name) throws SQLException {
        Var v = vars.get(key(name));
        if (v == null) throw new SQLException("Must declare variable '" + name + "'.", "42000", 137);
        return v;
    }

    /** The statement with each @variable (outside quotes) as a ? of its declared type; fills values. */
    private static String bindVariables(String sql, Map<String, Var> vars, List<Object> values) throws SQLException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sql.length(); ) {
            char ch = sql.charAt(i);
            if (ch == '\'' || ch == '"' || ch == '[') {
                int end = Sql.quoteEnd(sql, i);
                sb.append(sql, i, end);
                i = end;
            } else if (ch == '@' && i + 1 < sql.length() && sql.charAt(i + 1) != '@') {
                int j = i + 1;
                while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_')) j++;
                Var v = variable(vars, sql.substring(i, j));
                sb.append("cast(? as ").append(v.type).append(')');
                values.add(v.value);
                i = j;
            } else if (ch == '@') {
                int j = i;
                while (j < sql.length() && (Character.isLetterOrDigit(sql.charAt(j)) || "_@".indexOf(sql.charAt(j)) >= 0)) j++;
                sb.append(sql, i, j);
                i = j;
            } else {
                sb.append(ch);
                i++;
            }
        }
        return sb.toString();
    }

    /** The value of a one-column query with its variables bound; null when it gives no row. */
    private static Object first(Session session, String sql, Map<String, Var> vars) throws SQLException {
        List<Object> values = new ArrayList<>();
        try (PreparedStatement ps = session.conn().prepareStatement(bindVariables(Sql.rewrite(sql, session), vars, values))) {
            for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    /**
     * PARAMFMT (0xEC, status 0x01 = output) + PARAMS (0xD7) with the output parameters' values, typed
     * and encoded as a row of `select cast(@p as type) ...` is; null when none was asked back.
     */
    private static Wire.Buf encode(Connection c, List<Param> returned, Map<String, Var> vars) throws SQLException {
        if (returned.isEmpty()) return null;
        StringBuilder sql = new StringBuilder("select ");
        for (int i = 0; i < returned.size(); i++) sql.append(i == 0 ? "" : ", ").append(returned.get(i).name);
        List<Object> values = new ArrayList<>();
        try (PreparedStatement ps = c.prepareStatement(bindVariables(sql.toString(), vars, values))) {
            for (int i = 0; i < values.size(); i++) ps.setObject(i + 1, values.get(i));
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                ResultSetMetaData m = rs.getMetaData();
                Wire.Buf fmt = new Wire.Buf().u16(returned.size());
                Wire.Buf row = new Wire.Buf().u8(0xD7);
                for (int i = 0; i < returned.size(); i++) {
                    Results.Col col = Results.describe(m, i + 1, c);
                    col.status &= ~Results.COLUMNSTATUS;  // a parameter value has no status byte
                    fmt.str8(returned.get(i).name).u8(0x01).u32(0).u8(col.type);
                    if (col.width == 1) fmt.u8(col.length);
                    if (col.width == 4) fmt.u32(col.length);
                    if (col.type == 106 || col.type == 108) fmt.u8(col.precision).u8(col.scale);
                    fmt.u8(0);  // locale
                    Results.value(row, col, rs, i + 1, Session.DEFAULT_TEXTSIZE);
                }
                Wire.Buf out = new Wire.Buf().u8(0xEC).u16(fmt.size()).raw(fmt.toByteArray());
                return out.raw(row.toByteArray());
            }
        }
    }

    // ---------------------------------------------------------------- DBRPC

    /** The arguments of a DBRPC request: PARAMFMT (0xEC) + PARAMS (0xD7) when options has 0x0002. */
    static List<Sql.Arg> rpcArgs(Wire.In in, int options) throws IOException {
        List<Sql.Arg> args = new ArrayList<>();
        if ((options & 0x0002) == 0) return args;
        if (in.u8() != 0xEC) throw new IOException("DBRPC: PARAMFMT expected");
        List<Wire.Param> params = Wire.readParamFmt(in);
        if (in.u8() != 0xD7) throw new IOException("DBRPC: PARAMS expected");
        Wire.readParamValues(in, params);
        for (Wire.Param p : params) args.add(new Sql.Arg(p.name.isEmpty() ? null : p.name, decode(p), (p.status & 0x01) != 0));
        return args;
    }

    private static long signed(byte[] b) {
        long v = b[0];
        for (int i = 1; i < b.length; i++) v = (v << 8) | (b[i] & 0xFF);
        return v;
    }

    private static long unsigned(byte[] b, int off, int n) {
        long v = 0;
        for (int i = off; i < off + n; i++) v = (v << 8) | (b[i] & 0xFF);
        return v;
    }

    /** A parameter value of the request as Java: numbers, String, byte[], date/time; null for NULL. */
    private static Object decode(Wire.Param p) throws IOException {
        byte[] b = p.value;
        if (Wire.fixedWidth(p.type) < 0 && b.length == 0) return null;
        switch (p.type) {
            case 48: return unsigned(b, 0, 1);
            case 52: case 56: case 191: case 38: return b.length == 1 ? unsigned(b, 0, 1) : signed(b);
            case 50: return b[0] != 0;
            case 59: return Float.intBitsToFloat((int) signed(b));
            case 62: return Double.longBitsToDouble(signed(b));
            case 109: return b.length == 4 ? (Object) Float.intBitsToFloat((int) signed(b)) : (Object) Double.longBitsToDouble(signed(b));
            case 60: case 122: case 110: return BigDecimal.valueOf(signed(b), 4);
            case 106: case 108: {
                BigInteger mag = new BigInteger(1, java.util.Arrays.copyOfRange(b, 1, b.length));
                return new BigDecimal(b[0] != 0 ? mag.negate() : mag, p.scale);
            }
            case 61: case 58: case 111: {
                if (b.length == 4) return Timestamp.valueOf(Results.EPOCH.plusDays(unsigned(b, 0, 2)).atStartOfDay().plusMinutes(unsigned(b, 2, 2)));
                long ms = Math.round(unsigned(b, 4, 4) * 10 / 3.0);
                return Timestamp.valueOf(Results.EPOCH.plusDays(signed(java.util.Arrays.copyOf(b, 4))).atStartOfDay().plusNanos(ms * 1_000_000));
            }
            case 49: case 123: return java.sql.Date.valueOf(Results.EPOCH.plusDays(signed(b)));
            case 51: case 147: return java.sql.Time.valueOf(LocalTime.ofNanoOfDay(Math.round(unsigned(b, 0, 4) * 10 / 3.0) * 1_000_000));
            case 39: case 47: case 175: case 35: return new String(b, StandardCharsets.UTF_8);
            case 37: case 45: case 225: case 34: return b;
            default: throw new IOException("DBRPC: no decoding for TDS type " + p.type);
        }
    }
}
