/*
 * Sorts java.sql.Types codes into groups through stateless static checks: date/time types, and
 * number types whose values carry a sign.
 */
package DalleVia;

import java.sql.Types;

/**
 * Groups of java.sql.Types codes.
 */
public final class SqlTypes {
    private SqlTypes() {
    }

    /**
     * True for DATE, TIME, TIMESTAMP and their two time-zone forms; any other code gives false.
     */
    static boolean isDateTime(int type) {
        return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP
                || type == Types.TIME_WITH_TIMEZONE || type == Types.TIMESTAMP_WITH_TIMEZONE;
    }

    /**
     * True for the number types, whose values carry a sign.
     */
    public static boolean isSigned(int type) {
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return true;
            // Every code not listed falls here, BIT, BOOLEAN, character and binary types included.
            default:
                return false;
        }
    }
}
