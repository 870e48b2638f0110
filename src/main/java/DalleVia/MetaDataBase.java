package DalleVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The catalog metadata of one session, read through the server's sp_jdbc_* procedures. A subclass
 * per server generation: SybaseMetaData2 (major version 12 and below) and
 * SqlServerDatabaseMetaData (above).
 */
abstract class MetaDataBase {
    /**
     * Joins the parts of a name with dots, leaving out the null ones: the key of a procedure column.
     */
    static final class NameBuilder {
        String build(String... parts) {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                if (part != null) {
                    sb.append(sb.length() > 0 ? "." : "").append(part);
                }
            }
            return sb.toString();
        }
    }

    static final NameBuilder KeyBuilder = new NameBuilder();
    static final NameBuilder nameBuilder = KeyBuilder;

    final ConnectionContext connectionInfo;

    /**
     * The session channel the procedures run on; protocol is the same channel.
     */
    final Session connectionHolder;
    final Session protocol;

    /**
     * The session's statement options.
     */
    final MetaDataOptions session;

    /**
     * Maps the types the procedures report to the driver's types.
     */
    final ClientConnection provider = new ClientConnection();

    MetaDataBase(ConnectionContext connectionInfo, Session channel, MetaDataOptions options) {
        this.connectionInfo = connectionInfo;
        this.connectionHolder = channel;
        this.protocol = channel;
        this.session = options;
    }

    abstract ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

    abstract IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception;

    abstract PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    /**
     * foreign == 1 gives the keys the table imports, any other value the keys it exports.
     */
    abstract ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int foreign) throws Exception;

    abstract ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception;

    abstract ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception;

    abstract TableInfo[] getTables(String catalog, String schema, String table, String[] types) throws Exception;

    abstract SchemaInfo[] getSchemas(String catalog) throws Exception;

    abstract CatalogInfo[] getCatalogs() throws Exception;

    abstract ProcedureInfo[] getFunctions(String catalog, String schema, String name) throws Exception;

    abstract ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception;

    /**
     * The items whose name matches a JDBC search pattern: % any run of characters, _ any one, \
     * escapes the next. A null pattern keeps every item.
     */
    static <T> T[] filter(T[] items, String pattern, Function<T, String> name) {
        List<T> kept = new ArrayList<T>();
        for (T item : items) {
            if (matches(pattern, name.apply(item))) {
                kept.add(item);
            }
        }
        return kept.toArray(Arrays.copyOf(items, 0));
    }

    static boolean matches(String pattern, String name) {
        if (pattern == null) {
            return true;
        }
        if (name == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\\' && i + 1 < pattern.length()) {
                regex.append("\\Q").append(pattern.charAt(++i)).append("\\E");
            } else if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                regex.append("\\Q").append(c).append("\\E");
            }
        }
        return name.matches("(?s)" + regex);
    }
}
