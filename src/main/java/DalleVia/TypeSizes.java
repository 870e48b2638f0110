package DalleVia;

import java.sql.Types;

/**
 * The sizes and server type names of the java.sql.Types codes.
 */
final class TypeSizes {
    private TypeSizes() {
    }

    /**
     * True for the types whose precision is the type's own: numbers other than decimal, dates and
     * times.
     */
    static boolean isFixed(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return true;
            default:
                return false;
        }
    }

    /**
     * The column size of a type when none is given: digits for numbers, characters for dates and
     * times, the longest value for text and binary; -1 for an unknown type.
     */
    static int defaultLength(int type) {
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return 38;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 12;
            case Types.TIMESTAMP:
                return 23;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.BINARY:
            case Types.VARBINARY:
                return 255;
            case Types.LONGVARCHAR:
            case Types.LONGVARBINARY:
            case Types.BLOB:
            case Types.CLOB:
                return Integer.MAX_VALUE;
            default:
                return -1;
        }
    }

    static int defaultSize(int type) {
        return defaultLength(type);
    }

    /**
     * The server's name of a column's type: its SystemDataType property, else the name of its
     * java.sql.Types code, else defaultName.
     */
    static String getTypeName(ColumnInfo2 column, String defaultName) throws TdsIoException {
        String name = column.getProperty("SystemDataType");
        if (name != null) {
            return name;
        }
        switch (column.getType()) {
            case Types.BIT:
            case Types.BOOLEAN:
                return "bit";
            case Types.TINYINT:
                return "tinyint";
            case Types.SMALLINT:
                return "smallint";
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "bigint";
            case Types.REAL:
                return "real";
            case Types.FLOAT:
            case Types.DOUBLE:
                return "float";
            case Types.NUMERIC:
                return "numeric";
            case Types.DECIMAL:
                return "decimal";
            case Types.CHAR:
                return "char";
            case Types.VARCHAR:
                return "varchar";
            case Types.LONGVARCHAR:
            case Types.CLOB:
                return "text";
            case Types.BINARY:
                return "binary";
            case Types.VARBINARY:
                return "varbinary";
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "image";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            default:
                return defaultName;
        }
    }
}
