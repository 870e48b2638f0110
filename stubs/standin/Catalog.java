// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// The sp_jdbc_* catalog procedures the driver's metadata layer calls (SybaseMetaData2 and SqlServerDatabaseMetaData),
// answered from H2's INFORMATION_SCHEMA of the database the call reads: the one its qualifier
// argument names, else the current one (which `exec db..sp_x` makes db for the call).
package standin;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.SimpleResultSet;

final class Catalog {
    private Catalog() {
    }

    /** The catalog procedures by name, for Procedures.find. */
    static final Map<String, Procedures.Procedure> PROCEDURES = Map.ofEntries(
            Map.entry("sp_jdbc_getcatalogs", Catalog::catalogs),
            Map.entry("sp_jdbc_getschemas", Catalog::schemas),
            Map.entry("sp_jdbc_tables", Catalog::tables),
            Map.entry("sp_jdbc_columns", Catalog::columns),
            Map.entry("sp_jdbc_primarykey", Catalog::primaryKey),
            Map.entry("sp_jdbc_importkey", (s, a, r) -> keys(s, a, r, "sp_jdbc_importkey", true)),
            Map.entry("sp_jdbc_exportkey", (s, a, r) -> keys(s, a, r, "sp_jdbc_exportkey", false)),
            Map.entry("sp_jdbc_getindexinfo", Catalog::indexInfo),
            Map.entry("sp_jdbc_stored_procedures", Catalog::procedureList),
            Map.entry("sp_jdbc_getprocedurecolumns", Catalog::procedureColumns),
            Map.entry("sp_jdbc_getfunctioncolumns", Catalog::functionColumns));

    // ---------------------------------------------------------------- stored procedures

    /** A stored procedure of a database: its owner, its name and its parameters in declaration order. */
    record StoredProcedure(String owner, String name, List<Parameter> parameters) {
    }

    /** A parameter as declared: its @name, its type as written (int, varchar(20), numeric(10,2)...), output or not. */
    record Parameter(String name, String type, boolean output) {
    }

    /** The stored procedures of a database: those `create procedure` keeps there (StoredProcedures). */
    static List<StoredProcedure> procedures(Session session, String database) throws SQLException {
        return StoredProcedures.list(session.conn(database));
    }

    // ---------------------------------------------------------------- arguments

    /**
     * The arguments of a call by parameter name (lower case): named ones by name, positional ones
     * in the order of params; the parameters not given are null.
     */
    private static Map<String, Object> bind(String proc, List<Sql.Arg> args, String... params) throws SQLException {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < args.size(); i++) {
            Sql.Arg a = args.get(i);
            String name = a.name == null ? null : a.name.toLowerCase(Locale.ROOT);
            if (name == null && i >= params.length)
                throw new SQLException("Procedure " + proc + " expects " + params.length + " parameters, but " + args.size() + " were given.", "ZZZZZ", 8144);
            if (name != null && !Arrays.asList(params).contains(name))
                throw new SQLException(a.name + " is not a parameter for procedure " + proc + ".", "ZZZZZ", 8145);
            values.put(name == null ? params[i] : name, a.value);
        }
        return values;
    }

    /** A text argument; '' counts as not given. */
    private static String text(Map<String, Object> args, String name) {
        Object v = args.get(name);
        return v == null || v.toString().isEmpty() ? null : v.toString();
    }

    /** The database a call reads: the qualifier's, else the current one. */
    private static String database(Session session, String qualifier) throws SQLException {
        String db = qualifier == null ? session.dbName() : qualifier;
        if (!session.databases().contains(db))
            throw new SQLException("Attempt to locate entry in sysdatabases for database '" + db
                    + "' by name failed - no entry found under that name. Make sure that name is entered properly.", "ZZZZZ", 911);
        return db;
    }

    /** A JDBC search pattern as a LIKE pattern: null (all) becomes %. */
    private static String like(String pattern) {
        return pattern == null ? "%" : pattern;
    }

    /** Runs a query on a database's H2 catalog with the given parameters. */
    private static ResultSet query(Session session, String db, String sql, Object... params) throws SQLException {
        PreparedStatement ps = session.conn(db).prepareStatement(sql);
        for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
        ps.closeOnCompletion();
        return ps.executeQuery();
    }

    // ---------------------------------------------------------------- results

    /** A result being built: columns (name and java.sql.Types code) and rows. */
    private static final class Rows {
        final SimpleResultSet rs = new SimpleResultSet();

        Rows(Object... columns) {
            for (int i = 0; i < columns.length; i += 2) {
                int type = (Integer) columns[i + 1];
                int precision = type == Types.VARCHAR ? 255 : type == Types.CHAR ? 1 : type == Types.SMALLINT ? 5 : 10;
                rs.addColumn((String) columns[i], type, precision, 0);
            }
        }

        void add(Object... values) {
            rs.addRow(values);
        }

        /** Sends the rows as the procedure's result, ending with DONEINPROC. */
        void send(Session session, Wire.Reply r) throws SQLException, IOException {
            int count = Results.send(rs, session.conn(), Session.DEFAULT_TEXTSIZE, r);
            r.done(Wire.DONEINPROC, Wire.COUNT | session.inxact(), session.transtate(), count);
        }
    }

    private static final int VARCHAR = Types.VARCHAR, CHAR = Types.CHAR, SMALLINT = Types.SMALLINT,
            INT = Types.INTEGER, BIT = Types.BOOLEAN;

    // ---------------------------------------------------------------- types

    /**
     * A type as the server describes it: its name, java.sql.Types code, column size (precision of
     * a number, characters of a text), decimal digits and length in bytes.
     */
    private record Type(String name, int jdbc, int size, Integer scale, int length) {
        Type named(String other) {
            return new Type(other, jdbc, size, scale, length);
        }
    }

    /**
     * The server's type of that name with its declared length or precision and scale (null when
     * not declared), or null for a name the server doesn't have.
     */
    private static Type serverType(String name, Integer length, Integer precision, Integer scale) {
        int n = length == null ? 1 : length;
        int p = precision == null ? 18 : precision, s = scale == null ? 0 : scale;
        switch (name) {
            case "int": return new Type(name, Types.INTEGER, 10, 0, 4);
            case "smallint": return new Type(name, Types.SMALLINT, 5, 0, 2);
            case "tinyint": return new Type(name, Types.TINYINT, 3, 0, 1);
            case "bigint": return new Type(name, Types.BIGINT, 19, 0, 8);
            case "bit": return new Type(name, Types.BIT, 1, null, 1);
            case "real": return new Type(name, Types.REAL, 7, null, 4);
            case "float": return new Type(name, Types.DOUBLE, 15, null, 8);
            case "money": return new Type(name, Types.DECIMAL, 19, 4, 8);
            case "smallmoney": return new Type(name, Types.DECIMAL, 10, 4, 4);
            case "numeric": return new Type(name, Types.NUMERIC, p, s, Results.numericLength(p));
            case "decimal": return new Type(name, Types.DECIMAL, p, s, Results.numericLength(p));
            case "char": return new Type(name, Types.CHAR, n, null, n);
            case "varchar": return new Type(name, Types.VARCHAR, n, null, n);
            case "text": return new Type(name, Types.LONGVARCHAR, Integer.MAX_VALUE, null, Integer.MAX_VALUE);
            case "binary": return new Type(name, Types.BINARY, n, null, n);
            case "varbinary": return new Type(name, Types.VARBINARY, n, null, n);
            case "image": return new Type(name, Types.LONGVARBINARY, Integer.MAX_VALUE, null, Integer.MAX_VALUE);
            case "date": return new Type(name, Types.DATE, 10, 0, 4);
            case "time": return new Type(name, Types.TIME, 12, 3, 4);
            case "datetime": return new Type(name, Types.TIMESTAMP, 23, 3, 8);
            case "smalldatetime": return new Type(name, Types.TIMESTAMP, 16, 0, 4);
            default: return null;
        }
    }

    private static final Pattern DECLARED = Pattern.compile("\\s*(\\w+)\\s*(?:\\(\\s*(\\d+)\\s*(?:,\\s*(\\d+)\\s*)?\\))?\\s*");

    /** The type of a procedure parameter from its declaration (varchar(20), numeric(10,2), int ...). */
    private static Type declaredType(String declared) {
        Matcher m = DECLARED.matcher(declared);
        String name = m.matches() ? m.group(1).toLowerCase(Locale.ROOT) : declared.trim().toLowerCase(Locale.ROOT);
        Integer a = m.matches() && m.group(2) != null ? Integer.valueOf(m.group(2)) : null;
        Integer b = m.matches() && m.group(3) != null ? Integer.valueOf(m.group(3)) : null;
        Type t = serverType(name, a, a, b);
        return t != null ? t : new Type(name, Types.OTHER, a == null ? 0 : a, b, a == null ? 0 : a);
    }

    /**
     * The server's type of an H2 column: a domain that is a server type (money, datetime ...) is
     * that type; another domain is a user type named so over its base type.
     */
    private static Type columnType(ResultSet c) throws SQLException {
        String domain = c.getString("DOMAIN_NAME");
        Integer length = c.getObject("CHARACTER_MAXIMUM_LENGTH") == null ? null : (int) Math.min(c.getLong("CHARACTER_MAXIMUM_LENGTH"), Integer.MAX_VALUE);
        Integer precision = (Integer) c.getObject("NUMERIC_PRECISION"), scale = (Integer) c.getObject("NUMERIC_SCALE");
        Type own = domain == null ? null : serverType(domain.toLowerCase(Locale.ROOT), length, precision, scale);
        if (own != null) return own;
        String h2 = c.getString("DATA_TYPE"), base;
        switch (h2) {
            case "INTEGER": base = "int"; break;
            case "SMALLINT": base = "smallint"; break;
            case "TINYINT": base = "tinyint"; break;
            case "BIGINT": base = "bigint"; break;
            case "BOOLEAN": base = "bit"; break;
            case "REAL": base = "real"; break;
            case "DOUBLE PRECISION": base = "float"; break;
            case "NUMERIC": base = "DECIMAL".equals(c.getString("DECLARED_DATA_TYPE")) ? "decimal" : "numeric"; break;
            case "DECIMAL": base = "decimal"; break;
            case "CHARACTER": base = "char"; break;
            case "CHARACTER VARYING": base = "varchar"; break;
            case "CHARACTER LARGE OBJECT": base = "text"; break;
            case "BINARY": base = "binary"; break;
            case "BINARY VARYING": base = "varbinary"; break;
            case "BINARY LARGE OBJECT": base = "image"; break;
            case "DATE": base = "date"; break;
            case "TIME": base = "time"; break;
            case "TIMESTAMP": base = "datetime"; break;
            default: base = h2.toLowerCase(Locale.ROOT);
        }
        Type t = serverType(base, length, precision, scale);
        if (t == null) t = new Type(base, Types.OTHER, length != null ? length : precision != null ? precision : 0, scale, 0);
        return domain == null ? t : t.named(domain);
    }

    // ---------------------------------------------------------------- the procedures

    /** sp_jdbc_getcatalogs: TABLE_CAT, one row per database of the server. */
    private static int catalogs(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        bind("sp_jdbc_getcatalogs", args);
        Rows rows = new Rows("TABLE_CAT", VARCHAR);
        session.databases().stream().sorted().forEach(d -> rows.add(d));
        rows.send(session, r);
        return 0;
    }

    /** sp_jdbc_getschemas @sp_qualifier, @sp_owner: TABLE_SCHEM, TABLE_CATALOG of the schemas in H2. */
    private static int schemas(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        Map<String, Object> a = bind("sp_jdbc_getschemas", args, "@sp_qualifier", "@sp_owner");
        String db = database(session, text(a, "@sp_qualifier"));
        Rows rows = new Rows("TABLE_SCHEM", VARCHAR, "TABLE_CATALOG", VARCHAR);
        try (ResultSet s = query(session, db, "select SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA"
                + " where SCHEMA_NAME <> 'INFORMATION_SCHEMA' and SCHEMA_NAME like ? escape '\\' order by SCHEMA_NAME",
                like(text(a, "@sp_owner")))) {
            while (s.next()) rows.add(s.getString(1), db);
        }
        rows.send(session, r);
        return 0;
    }

    /**
     * sp_jdbc_tables @table_qualifier, @table_owner, @table_name, @table_type: TABLE_CAT,
     * TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS. H2's base tables are TABLE, the server's own
     * tables kept in each database (spt_*) SYSTEM TABLE; @table_type lists the types wanted, each
     * in quotes ('TABLE','VIEW'), or is null for all.
     */
    private static int tables(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        Map<String, Object> a = bind("sp_jdbc_tables", args, "@table_qualifier", "@table_owner", "@table_name", "@table_type");
        String db = database(session, text(a, "@table_qualifier"));
        List<String> types = new ArrayList<>();
        if (text(a, "@table_type") != null)
            for (String t : text(a, "@table_type").split(",")) types.add(t.replace("'", "").trim().toUpperCase(Locale.ROOT));
        List<Object[]> found = new ArrayList<>();
        try (ResultSet t = query(session, db, "select TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE, REMARKS from INFORMATION_SCHEMA.TABLES"
                + " where TABLE_SCHEMA <> 'INFORMATION_SCHEMA' and TABLE_TYPE in ('BASE TABLE', 'VIEW')"
                + " and TABLE_SCHEMA like ? escape '\\' and TABLE_NAME like ? escape '\\'",
                like(text(a, "@table_owner")), like(text(a, "@table_name")))) {
            while (t.next()) {
                String type = t.getString(3).equals("VIEW") ? "VIEW" : t.getString(2).startsWith("spt_") ? "SYSTEM TABLE" : "TABLE";
                if (types.isEmpty() || types.contains(type)) found.add(new Object[] {db, t.getString(1), t.getString(2), type, t.getString(4)});
            }
        }
        found.sort((x, y) -> Arrays.compare(new String[] {(String) x[3], (String) x[1], (String) x[2]},
                new String[] {(String) y[3], (String) y[1], (String) y[2]}));
        Rows rows = new Rows("TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "TABLE_TYPE", VARCHAR, "REMARKS", VARCHAR);
        for (Object[] row : found) rows.add(row);
        rows.send(session, r);
        return 0;
    }

    /**
     * sp_jdbc_columns @table_qualifier, @table_owner, @table_name, @column_name: the JDBC getColumns
     * columns up to IS_NULLABLE. An identity column's TYPE_NAME is its type's with " identity".
     */
    private static int columns(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        Map<String, Object> a = bind("sp_jdbc_columns", args, "@table_qualifier", "@table_owner", "@table_name", "@column_name");
        String db = database(session, text(a, "@table_qualifier"));
        Rows rows = new Rows("TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
                "DATA_TYPE", SMALLINT, "TYPE_NAME", VARCHAR, "COLUMN_SIZE", INT, "BUFFER_LENGTH", INT, "DECIMAL_DIGITS", SMALLINT,
                "NUM_PREC_RADIX", SMALLINT, "NULLABLE", SMALLINT, "REMARKS", VARCHAR, "COLUMN_DEF", VARCHAR, "SQL_DATA_TYPE", SMALLINT,
                "SQL_DATETIME_SUB", SMALLINT, "CHAR_OCTET_LENGTH", INT, "ORDINAL_POSITION", INT, "IS_NULLABLE", VARCHAR);
        try (ResultSet c = query(session, db, "select * from INFORMATION_SCHEMA.COLUMNS where TABLE_SCHEMA <> 'INFORMATION_SCHEMA'"
                + " and TABLE_SCHEMA like ? escape '\\' and TABLE_NAME like ? escape '\\' and COLUMN_NAME like ? escape '\\'"
                + " order by TABLE_SCHEMA, TABLE_NAME, ORDINAL_POSITION",
                like(text(a, "@table_owner")), like(text(a, "@table_name")), like(text(a, "@column_name")))) {
            while (c.next()) {
                Type t = columnType(c);
                boolean nullable = c.getString("IS_NULLABLE").equals("YES");
                boolean number = List.of(Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.DOUBLE,
                        Types.NUMERIC, Types.DECIMAL).contains(t.jdbc());
                boolean chars = t.jdbc() == Types.CHAR || t.jdbc() == Types.VARCHAR || t.jdbc() == Types.LONGVARCHAR
                        || t.jdbc() == Types.BINARY || t.jdbc() == Types.VARBINARY || t.jdbc() == Types.LONGVARBINARY;
                rows.add(db, c.getString("TABLE_SCHEMA"), c.getString("TABLE_NAME"), c.getString("COLUMN_NAME"),
                        (short) t.jdbc(), t.name() + ("YES".equals(c.getString("IS_IDENTITY")) ? " identity" : ""), t.size(), t.length(),
                        t.scale() == null ? null : (short) (int) t.scale(), number ? (short) 10 : null, (short) (nullable ? 1 : 0),
                        c.getString("REMARKS"), c.getString("COLUMN_DEFAULT"), null, null, chars ? t.length() : null,
                        c.getInt("ORDINAL_POSITION"), nullable ? "YES" : "NO");
            }
        }
        rows.send(session, r);
        return 0;
    }

    /**
     * sp_jdbc_primarykey @table_qualifier, @table_owner, @table_name: TABLE_CAT, TABLE_SCHEM,
     * TABLE_NAME, COLUMN_NAME, KEY_SEQ (smallint), PK_NAME (the key constraint's name, which
     * sp_jdbc_getindexinfo gives its index too).
     */
    private static int primaryKey(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        Map<String, Object> a = bind("sp_jdbc_primarykey", args, "@table_qualifier", "@table_owner", "@table_name");
        String db = database(session, text(a, "@table_qualifier"));
        Rows rows = new Rows("TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
                "KEY_SEQ", SMALLINT, "PK_NAME", VARCHAR);
        try (ResultSet k = query(session, db, "select t.TABLE_SCHEMA, t.TABLE_NAME, k.COLUMN_NAME, k.ORDINAL_POSITION, t.CONSTRAINT_NAME"
                + " from INFORMATION_SCHEMA.TABLE_CONSTRAINTS t join INFORMATION_SCHEMA.KEY_COLUMN_USAGE k"
                + " on k.CONSTRAINT_SCHEMA = t.CONSTRAINT_SCHEMA and k.CONSTRAINT_NAME = t.CONSTRAINT_NAME"
                + " where t.CONSTRAINT_TYPE = 'PRIMARY KEY' and t.TABLE_SCHEMA like ? escape '\\' and t.TABLE_NAME like ? escape '\\'"
                + " order by t.TABLE_SCHEMA, t.TABLE_NAME, k.ORDINAL_POSITION",
                like(text(a, "@table_owner")), like(text(a, "@table_name")))) {
            while (k.next()) rows.add(db, k.getString(1), k.getString(2), k.getString(3), (short) k.getInt(4), k.getString(5));
        }
        rows.send(session, r);
        return 0;
    }

    /** JDBC's codes of the referential actions H2 names. */
    private static short rule(String action) {
        switch (action) {
            case "CASCADE": return 0;
            case "SET NULL": return 2;
            case "NO ACTION": return 3;
            case "SET DEFAULT": return 4;
            default: return 1;  // RESTRICT
        }
    }

    /**
     * sp_jdbc_importkey / sp_jdbc_exportkey @table_qualifier, @table_owner, @table_name: one row
     * per column of each foreign key of the table (import) or that refers to the table (export),
     * with the JDBC getImportedKeys columns.
     */
    private static int keys(Session session, List<Sql.Arg> args, Wire.Reply r, String proc, boolean imported) throws SQLException, IOException {
        Map<String, Object> a = bind(proc, args, "@table_qualifier", "@table_owner", "@table_name");
        String db = database(session, text(a, "@table_qualifier"));
        String side = imported ? "f" : "p";
        Rows rows = new Rows("PKTABLE_CAT", VARCHAR, "PKTABLE_SCHEM", VARCHAR, "PKTABLE_NAME", VARCHAR, "PKCOLUMN_NAME", VARCHAR,
                "FKTABLE_CAT", VARCHAR, "FKTABLE_SCHEM", VARCHAR, "FKTABLE_NAME", VARCHAR, "FKCOLUMN_NAME", VARCHAR,
                "KEY_SEQ", SMALLINT, "UPDATE_RULE", SMALLINT, "DELETE_RULE", SMALLINT, "FK_NAME", VARCHAR, "PK_NAME", VARCHAR,
                "DEFERRABILITY", SMALLINT);
        try (ResultSet k = query(session, db, "select p.TABLE_SCHEMA, p.TABLE_NAME, pc.COLUMN_NAME, f.TABLE_SCHEMA, f.TABLE_NAME,"
                + " fc.COLUMN_NAME, fc.ORDINAL_POSITION, rc.UPDATE_RULE, rc.DELETE_RULE, f.CONSTRAINT_NAME, p.CONSTRAINT_NAME,"
                + " f.IS_DEFERRABLE, f.INITIALLY_DEFERRED"
                + " from INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc"
                + " join INFORMATION_SCHEMA.TABLE_CONSTRAINTS f on f.CONSTRAINT_SCHEMA = rc.CONSTRAINT_SCHEMA and f.CONSTRAINT_NAME = rc.CONSTRAINT_NAME"
                + " join INFORMATION_SCHEMA.TABLE_CONSTRAINTS p on p.CONSTRAINT_SCHEMA = rc.UNIQUE_CONSTRAINT_SCHEMA and p.CONSTRAINT_NAME = rc.UNIQUE_CONSTRAINT_NAME"
                + " join INFORMATION_SCHEMA.KEY_COLUMN_USAGE fc on fc.CONSTRAINT_SCHEMA = f.CONSTRAINT_SCHEMA and fc.CONSTRAINT_NAME = f.CONSTRAINT_NAME"
                + " join INFORMATION_SCHEMA.KEY_COLUMN_USAGE pc on pc.CONSTRAINT_SCHEMA = p.CONSTRAINT_SCHEMA and pc.CONSTRAINT_NAME = p.CONSTRAINT_NAME"
                + " and pc.ORDINAL_POSITION = fc.POSITION_IN_UNIQUE_CONSTRAINT"
                + " where " + side + ".TABLE_SCHEMA like ? escape '\\' and " + side + ".TABLE_NAME like ? escape '\\'"
                + (imported ? " order by p.TABLE_SCHEMA, p.TABLE_NAME, fc.ORDINAL_POSITION" : " order by f.TABLE_SCHEMA, f.TABLE_NAME, fc.ORDINAL_POSITION"),
                like(text(a, "@table_owner")), like(text(a, "@table_name")))) {
            while (k.next()) {
                short deferrability = (short) (!k.getString(12).equals("YES") ? 7 : k.getString(13).equals("YES") ? 5 : 6);
                rows.add(db, k.getString(1), k.getString(2), k.getString(3), db, k.getString(4), k.getString(5), k.getString(6),
                        (short) k.getInt(7), rule(k.getString(8)), rule(k.getString(9)), k.getString(10), k.getString(11), deferrability);
            }
        }
        rows.send(session, r);
        return 0;
    }

    /**
     * sp_jdbc_getindexinfo @table_qualifier, @table_owner, @table_name, @unique, @approximate: one
     * row per column of each index, with the JDBC getIndexInfo columns. An index H2 made for a
     * primary key or unique constraint bears the constraint's name; one it made only to check a
     * foreign key is none of the server's. The primary key's index is the clustered one (TYPE 1),
     * the others TYPE 3. @unique = 1 keeps the unique indexes; @approximate changes nothing.
     */
    private static int indexInfo(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        Map<String, Object> a = bind("sp_jdbc_getindexinfo", args, "@table_qualifier", "@table_owner", "@table_name", "@unique", "@approximate");
        String db = database(session, text(a, "@table_qualifier"));
        boolean uniqueOnly = "1".equals(text(a, "@unique"));
        Rows rows = new Rows("TABLE_CAT", VARCHAR, "TABLE_SCHEM", VARCHAR, "TABLE_NAME", VARCHAR, "NON_UNIQUE", BIT,
                "INDEX_QUALIFIER", VARCHAR, "INDEX_NAME", VARCHAR, "TYPE", SMALLINT, "ORDINAL_POSITION", SMALLINT, "COLUMN_NAME", VARCHAR,
                "ASC_OR_DESC", CHAR, "CARDINALITY", INT, "PAGES", INT, "FILTER_CONDITION", VARCHAR);
        try (ResultSet i = query(session, db, "select i.TABLE_SCHEMA, i.TABLE_NAME, i.INDEX_TYPE_NAME <> 'INDEX' as UNIQUE_INDEX,"
                + " coalesce(t.CONSTRAINT_NAME, i.INDEX_NAME) as NAME, i.INDEX_TYPE_NAME = 'PRIMARY KEY' as PRIMARY_KEY,"
                + " c.ORDINAL_POSITION, c.COLUMN_NAME, c.ORDERING_SPECIFICATION"
                + " from INFORMATION_SCHEMA.INDEXES i join INFORMATION_SCHEMA.INDEX_COLUMNS c"
                + " on c.INDEX_SCHEMA = i.INDEX_SCHEMA and c.INDEX_NAME = i.INDEX_NAME"
                + " left join INFORMATION_SCHEMA.TABLE_CONSTRAINTS t on t.INDEX_SCHEMA = i.INDEX_SCHEMA and t.INDEX_NAME = i.INDEX_NAME"
                + " and t.CONSTRAINT_TYPE in ('PRIMARY KEY', 'UNIQUE')"
                + " where (not i.IS_GENERATED or t.CONSTRAINT_NAME is not null)"
                + " and i.TABLE_SCHEMA like ? escape '\\' and i.TABLE_NAME like ? escape '\\'"
                + " order by UNIQUE_INDEX desc, PRIMARY_KEY desc, NAME, c.ORDINAL_POSITION",
                like(text(a, "@table_owner")), like(text(a, "@table_name")))) {
            while (i.next()) {
                if (uniqueOnly && !i.getBoolean(3)) continue;
                rows.add(db, i.getString(1), i.getString(2), !i.getBoolean(3), null, i.getString(4), (short) (i.getBoolean(5) ? 1 : 3),
                        (short) i.getInt(6), i.getString(7), i.getString(8).startsWith("DESC") ? "D" : "A", null, null, null);
            }
        }
        rows.send(session, r);
        return 0;
    }

    /** The stored procedures of a database whose owner and name match the patterns. */
    private static List<StoredProcedure> matching(Session session, String db, String owner, String name) throws SQLException {
        List<StoredProcedure> found = new ArrayList<>();
        for (StoredProcedure p : procedures(session, db))
            if (matches(owner, p.owner()) && matches(name, p.name())) found.add(p);
        return found;
    }

    /** Whether a name matches a JDBC search pattern (% any run, _ any one, \ escapes); null matches all. */
    private static boolean matches(String pattern, String name) {
        if (pattern == null) return true;
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) re.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            else if (c == '%') re.append(".*");
            else if (c == '_') re.append('.');
            else re.append(Pattern.quote(String.valueOf(c)));
        }
        return name.matches("(?s)" + re);
    }

    /**
     * sp_jdbc_stored_procedures @sp_qualifier, @sp_owner, @sp_name, @version, @functions:
     * PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME (with the group number ;1), REMARKS,
     * PROCEDURE_TYPE (2: each returns a return status). @functions = 1 lists functions, of which
     * the stand-in keeps none.
     */
    private static int procedureList(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        Map<String, Object> a = bind("sp_jdbc_stored_procedures", args, "@sp_qualifier", "@sp_owner", "@sp_name", "@version", "@functions");
        String db = database(session, text(a, "@sp_qualifier"));
        Rows rows = new Rows("PROCEDURE_CAT", VARCHAR, "PROCEDURE_SCHEM", VARCHAR, "PROCEDURE_NAME", VARCHAR, "REMARKS", VARCHAR,
                "PROCEDURE_TYPE", SMALLINT);
        if (!"1".equals(text(a, "@functions")))
            for (StoredProcedure p : matching(session, db, text(a, "@sp_owner"), text(a, "@sp_name")))
                rows.add(db, p.owner(), p.name() + ";1", null, (short) 2);
        rows.send(session, r);
        return 0;
    }

    /**
     * sp_jdbc_getprocedurecolumns @sp_qualifier, @sp_owner, @sp_name, @version: per procedure its
     * return status (COLUMN_TYPE 5) and then its parameters in declaration order (1 in, 2 an
     * output parameter, which also takes a value in), with the JDBC getProcedureColumns columns.
     */
    private static int procedureColumns(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        Map<String, Object> a = bind("sp_jdbc_getprocedurecolumns", args, "@sp_qualifier", "@sp_owner", "@sp_name", "@version");
        String db = database(session, text(a, "@sp_qualifier"));
        Rows rows = new Rows("PROCEDURE_CAT", VARCHAR, "PROCEDURE_SCHEM", VARCHAR, "PROCEDURE_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
                "COLUMN_TYPE", SMALLINT, "DATA_TYPE", SMALLINT, "TYPE_NAME", VARCHAR, "PRECISION", INT, "LENGTH", INT, "SCALE", SMALLINT,
                "RADIX", SMALLINT, "NULLABLE", SMALLINT, "REMARKS", VARCHAR, "COLUMN_DEF", VARCHAR, "SQL_DATA_TYPE", SMALLINT,
                "SQL_DATETIME_SUB", SMALLINT, "CHAR_OCTET_LENGTH", INT, "ORDINAL_POSITION", INT, "IS_NULLABLE", VARCHAR);
        for (StoredProcedure p : matching(session, db, text(a, "@sp_owner"), text(a, "@sp_name"))) {
            List<Object[]> columns = new ArrayList<>();
            columns.add(new Object[] {"RETURN_VALUE", (short) 5, serverType("int", null, null, null)});
            for (Parameter q : p.parameters())
                columns.add(new Object[] {q.name(), (short) (q.output() ? 2 : 1), declaredType(q.type())});
            for (int i = 0; i < columns.size(); i++) {
                Type t = (Type) columns.get(i)[2];
                rows.add(db, p.owner(), p.name() + ";1", columns.get(i)[0], columns.get(i)[1], (short) t.jdbc(), t.name(),
                        t.size(), t.length(), t.scale() == null ? null : (short) (int) t.scale(), (short) 10, (short) 1, null, null,
                        null, null, null, i, "YES");
            }
        }
        rows.send(session, r);
        return 0;
    }

    /**
     * sp_jdbc_getfunctioncolumns @fn_qualifier, @fn_owner, @fn_name, @column_name: the JDBC
     * getFunctionColumns columns; the stand-in keeps no functions, so no rows.
     */
    private static int functionColumns(Session session, List<Sql.Arg> args, Wire.Reply r) throws SQLException, IOException {
        Map<String, Object> a = bind("sp_jdbc_getfunctioncolumns", args, "@fn_qualifier", "@fn_owner", "@fn_name", "@column_name");
        database(session, text(a, "@fn_qualifier"));
        Rows rows = new Rows("FUNCTION_CAT", VARCHAR, "FUNCTION_SCHEM", VARCHAR, "FUNCTION_NAME", VARCHAR, "COLUMN_NAME", VARCHAR,
                "COLUMN_TYPE", SMALLINT, "DATA_TYPE", SMALLINT, "TYPE_NAME", VARCHAR, "PRECISION", INT, "LENGTH", INT, "SCALE", SMALLINT,
                "RADIX", SMALLINT, "NULLABLE", SMALLINT, "REMARKS", VARCHAR, "CHAR_OCTET_LENGTH", INT, "ORDINAL_POSITION", INT,
                "IS_NULLABLE", VARCHAR, "SPECIFIC_NAME", VARCHAR);
        rows.send(session, r);
        return 0;
    }
}
