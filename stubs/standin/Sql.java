// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// Text handling of the stand-in: splitting a batch into statements, the light rewrite of a statement
// before H2 runs it, and the arguments of a language `exec`.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Sql {
    private Sql() {
    }

    /**
     * Splits a batch at ';' outside quotes ('..', "..", [..]) and drops comments (-- and / * * /).
     * Statements are not split at line breaks or keywords: a batch holding several statements must
     * separate them with ';'.
     */
    static List<String> split(String batch) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        int n = batch.length();
        for (int i = 0; i < n; i++) {
            char c = batch.charAt(i);
            if (c == '\'' || c == '"' || c == '[') {
                int end = quoteEnd(batch, i);
                cur.append(batch, i, end);
                i = end - 1;
            } else if (c == '-' && i + 1 < n && batch.charAt(i + 1) == '-') {
                while (i < n && batch.charAt(i) != '\n') i++;
                cur.append('\n');
            } else if (c == '/' && i + 1 < n && batch.charAt(i + 1) == '*') {
                int end = batch.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 1;
                cur.append(' ');
            } else if (c == ';') {
                add(out, cur);
            } else {
                cur.append(c);
            }
        }
        add(out, cur);
        return out;
    }

    private static void add(List<String> out, StringBuilder cur) {
        String s = cur.toString().trim();
        if (!s.isEmpty()) out.add(s);
        cur.setLength(0);
    }

    /** Index just past the quoted part starting at i (doubled quote chars stay inside). */
    static int quoteEnd(String s, int i) {
        char close = s.charAt(i) == '[' ? ']' : s.charAt(i);
        int j = i + 1;
        while (j < s.length()) {
            if (s.charAt(j) == close) {
                if (j + 1 < s.length() && s.charAt(j + 1) == close) { j += 2; continue; }
                return j + 1;
            }
            j++;
        }
        return s.length();
    }

    /** The first words of a statement, lower-cased ("" past the end). */
    static String[] words(String stmt, int count) {
        String[] w = stmt.trim().toLowerCase(Locale.ROOT).split("[\\s(]+", count + 1);
        String[] r = new String[count];
        for (int i = 0; i < count; i++) r[i] = i < w.length ? w[i] : "";
        return r;
    }

    static String quote(String s) {
        return "'" + s.replace("'", "''") + "'";
    }

    /** Removes [..] or ".." around a name. */
    static String unquoteName(String s) {
        s = s.trim();
        if (s.length() >= 2 && (s.charAt(0) == '[' || s.charAt(0) == '"')) return s.substring(1, s.length() - 1);
        return s;
    }

    /** What a statement's rewrite needs from the session. */
    interface Context {
        boolean quotedIdentifier();
        String globalVariable(String name);  // "@@x" lower-cased -> SQL literal, or null if unknown
        String dbName();
    }

    private static final Pattern DB_NAME = Pattern.compile("(?i)db_name\\s*\\(\\s*\\)");

    /**
     * The statement as H2 gets it: with quoted_identifier off, "x" becomes the string 'x'; the
     * global variables the session knows and db_name() become literals; in CREATE TABLE a column
     * that says neither NULL nor NOT NULL gets NOT NULL (the server's default).
     */
    static String rewrite(String stmt, Context ctx) {
        StringBuilder sb = new StringBuilder();
        int n = stmt.length();
        for (int i = 0; i < n; ) {
            char c = stmt.charAt(i);
            if (c == '\'' || c == '[' || c == '"') {
                int end = quoteEnd(stmt, i);
                String q = stmt.substring(i, end);
                if (c == '"' && !ctx.quotedIdentifier() && q.length() >= 2)
                    q = quote(q.substring(1, q.length() - 1).replace("\"\"", "\""));
                sb.append(q);
                i = end;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$') {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(stmt.charAt(j)) || "_@#$".indexOf(stmt.charAt(j)) >= 0)) j++;
                String word = stmt.substring(i, j);
                String lit = word.startsWith("@@") ? ctx.globalVariable(word.toLowerCase(Locale.ROOT)) : null;
                Matcher m = DB_NAME.matcher(stmt).region(i, n);
                if (lit != null) {
                    sb.append(lit);
                } else if (word.equalsIgnoreCase("db_name") && m.lookingAt()) {
                    sb.append(quote(ctx.dbName()));
                    j = m.end();
                } else {
                    sb.append(word);
                }
                i = j;
            } else {
                sb.append(c);
                i++;
            }
        }
        String[] w = words(stmt, 2);
        return w[0].equals("create") && w[1].equals("table") ? notNullByDefault(sb.toString()) : sb.toString();
    }

    private static final Pattern NULLABILITY = Pattern.compile("\\b(null|identity|primary)\\b");
    private static final Pattern TABLE_ITEM = Pattern.compile("(constraint|primary|unique|foreign|check|index)\\b.*", Pattern.DOTALL);

    /** Adds NOT NULL to each column definition of a CREATE TABLE that says nothing about NULL. */
    static String notNullByDefault(String sql) {
        int open = sql.indexOf('(');
        if (open < 0) return sql;
        List<int[]> items = new ArrayList<>();  // [start, end) of each top-level item in the column list
        int depth = 0, start = open + 1, close = -1;
        for (int i = open + 1; i < sql.length() && close < 0; i++) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"' || c == '[') { i = quoteEnd(sql, i) - 1; continue; }
            if (c == '(') depth++;
            else if (c == ')' && depth-- == 0) { items.add(new int[] {start, i}); close = i; }
            else if (c == ',' && depth == 0) { items.add(new int[] {start, i}); start = i + 1; }
        }
        if (close < 0) return sql;
        StringBuilder sb = new StringBuilder(sql.substring(0, open + 1));
        for (int k = 0; k < items.size(); k++) {
            String item = sql.substring(items.get(k)[0], items.get(k)[1]);
            String bare = item.toLowerCase(Locale.ROOT).replaceAll("'([^']|'')*'|\"[^\"]*\"|\\[[^]]*]|\\([^()]*\\)", " ").trim();
            boolean column = !TABLE_ITEM.matcher(bare).matches();
            if (column) item = columnType(item);
            sb.append(k == 0 ? "" : ",").append(item);
            if (column && !NULLABILITY.matcher(bare).find()) sb.append(" NOT NULL");
        }
        return sb.append(sql.substring(close)).toString();
    }

    private static final Pattern COLUMN_TYPE = Pattern.compile("^(\\s*(?:\\[[^]]*]|\"[^\"]*\"|\\S+)\\s+)(\\w+)(\\s*\\(?)");

    /**
     * H2 has datetime and smalldatetime of its own (other precisions): a column of these types gets
     * the domain of that name instead (quoted, so the domain wins); time gets milliseconds.
     */
    private static String columnType(String item) {
        Matcher m = COLUMN_TYPE.matcher(item);
        if (!m.find()) return item;
        String type = m.group(2).toLowerCase(Locale.ROOT), to;
        switch (type) {
            case "datetime": case "smalldatetime": to = "\"" + type + "\""; break;
            case "time": to = m.group(3).endsWith("(") ? null : "time(3)"; break;
            default: to = null;
        }
        return to == null ? item : m.group(1) + to + item.substring(m.end(2));
    }

    /** One argument of `exec name a, @p = b output`. */
    static final class Arg {
        final String name;   // "@p" or null for a positional argument
        final Object value;  // String, BigDecimal or null
        final boolean output;
        Arg(String name, Object value, boolean output) {
            this.name = name;
            this.value = value;
            this.output = output;
        }
    }

    /** Parses `exec[ute] name args`; returns the procedure name (last part of a dotted name) and fills args. */
    static String parseExec(String stmt, List<Arg> args) {
        String rest = stmt.trim().replaceFirst("(?i)^exec(ute)?\\s+", "");
        int i = nameEnd(rest);
        List<String> names = nameParts(rest.substring(0, i));
        String name = names.get(names.size() - 1);
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int j = i; j < rest.length(); j++) {
            char c = rest.charAt(j);
            if (c == '\'' || c == '"') { int e = quoteEnd(rest, j); cur.append(rest, j, e); j = e - 1; }
            else if (c == ',') { parts.add(cur.toString().trim()); cur.setLength(0); }
            else cur.append(c);
        }
        if (!cur.toString().trim().isEmpty() || !parts.isEmpty()) parts.add(cur.toString().trim());
        for (String p : parts) {
            String pname = null;
            Matcher m = Pattern.compile("(?s)(@\\w+)\\s*=\\s*(.*)").matcher(p);
            if (m.matches()) { pname = m.group(1); p = m.group(2).trim(); }
            boolean out = p.matches("(?is).*\\s+out(put)?");
            if (out) p = p.replaceFirst("(?is)\\s+out(put)?$", "");
            args.add(new Arg(pname, literal(p), out));
        }
        return name;
    }

    /** The database of `exec db..name`, `exec [db..name]` or `exec [db]..name`; null when the name gives none. */
    static String execDatabase(String stmt) {
        String rest = stmt.trim().replaceFirst("(?i)^exec(ute)?\\s+", "");
        List<String> names = nameParts(rest.substring(0, nameEnd(rest)));
        String db = names.size() >= 3 ? names.get(names.size() - 3) : "";
        return db.isEmpty() ? null : db;
    }

    /** Index just past the name at the start of s: up to white space outside [..] and "..". */
    private static int nameEnd(String s) {
        int i = 0;
        while (i < s.length() && !Character.isWhitespace(s.charAt(i))) i = s.charAt(i) == '[' || s.charAt(i) == '"' ? quoteEnd(s, i) : i + 1;
        return i;
    }

    /**
     * The parts of a dotted name, each without its [..] or ".." (doubled quote chars made single);
     * one [..] holding the whole name with its dots ([db..name]) is split as well.
     */
    static List<String> nameParts(String name) {
        List<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i <= name.length(); ) {
            if (i == name.length() || name.charAt(i) == '.') {
                String part = name.substring(start, i).trim();
                if (part.length() >= 2 && (part.charAt(0) == '[' || part.charAt(0) == '"'))
                    part = part.substring(1, part.length() - 1).replace(part.charAt(0) == '[' ? "]]" : "\"\"", part.charAt(0) == '[' ? "]" : "\"");
                parts.add(part);
                start = ++i;
            } else {
                i = name.charAt(i) == '[' || name.charAt(i) == '"' ? quoteEnd(name, i) : i + 1;
            }
        }
        if (parts.size() == 1 && name.trim().startsWith("[") && parts.get(0).contains("."))
            return List.of(parts.get(0).split("\\.", -1));
        return parts;
    }

    static Object literal(String p) {
        if (p.equalsIgnoreCase("null")) return null;
        if (p.length() >= 2 && (p.charAt(0) == '\'' || p.charAt(0) == '"'))
            return p.substring(1, p.length() - 1).replace(p.substring(0, 1) + p.charAt(0), p.substring(0, 1));
        try {
            return new BigDecimal(p);
        } catch (NumberFormatException e) {
            return p;
        }
    }
}
