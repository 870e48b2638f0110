/*
 * Maps a java.sql.Types code to a class name in Class.getName form, the name
 * getColumnClassName-style metadata reports. Codes sharing a Java class fall through to one
 * return, and any code not listed falls back to java.lang.Object.
 */
package DalleVia;

import java.sql.Types;

/**
 * The Java class of the values of each java.sql.Types code, as the result rows decode them.
 */
final class JavaTypes {
    private JavaTypes() {
    }

    static String getClassName(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "java.lang.Boolean";
            case Types.TINYINT:
            // TINYINT maps to Short, like SMALLINT, not to Byte.
            case Types.SMALLINT:
                return "java.lang.Short";
            case Types.INTEGER:
                return "java.lang.Integer";
            case Types.BIGINT:
                return "java.lang.Long";
            case Types.REAL:
                return "java.lang.Float";
            // FLOAT shares Double with DOUBLE, while REAL alone gives Float.
            case Types.FLOAT:
            case Types.DOUBLE:
                return "java.lang.Double";
            case Types.NUMERIC:
            case Types.DECIMAL:
                return "java.math.BigDecimal";
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
                return "java.lang.String";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                // "[B" is the Class.getName form of byte[].
                return "[B";
            case Types.DATE:
                return "java.sql.Date";
            case Types.TIME:
                return "java.sql.Time";
            case Types.TIMESTAMP:
                return "java.sql.Timestamp";
            default:
                // Any other code, for example Types.OTHER or Types.ARRAY, gives java.lang.Object.
                return "java.lang.Object";
        }
    }
}
