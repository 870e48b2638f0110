package DalleVia;

import java.sql.Types;

/**
 * The signed types that hold every value of an unsigned one.
 */
final class UnsignedTypes {
    private UnsignedTypes() {
    }

    static int widen(int type) {
        switch (type) {
            case Types.TINYINT:
                return Types.SMALLINT;
            case Types.SMALLINT:
                return Types.INTEGER;
            case Types.INTEGER:
                return Types.BIGINT;
            case Types.BIGINT:
                return Types.DECIMAL;
            default:
                return type;
        }
    }
}
