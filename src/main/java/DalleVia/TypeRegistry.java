package DalleVia;

import java.sql.Types;

/**
 * Resolves a type's sizes. A length, precision or scale below 0 is not given and is filled in:
 * the precision of a number, date or time type from the type, the length from the precision, the
 * scale as 0.
 */
final class TypeRegistry {
    private static final TypeRegistry instance = new TypeRegistry();

    private TypeRegistry() {
    }

    static TypeRegistry getInstance() {
        return instance;
    }

    SqlTypeInfo map(int type, int length, int precision, int scale) {
        if (precision <= 0 && TypeSizes.isFixed(type)) {
            precision = TypeSizes.defaultLength(type);
        } else if (precision <= 0 && (type == Types.DECIMAL || type == Types.NUMERIC)) {
            precision = length > 0 ? length : TypeSizes.defaultLength(type);
        } else if (precision < 0) {
            precision = length;
        }
        if (length < 0) {
            length = precision >= 0 ? precision : TypeSizes.defaultLength(type);
        }
        return new SqlTypeInfo(type, length, precision, scale < 0 ? 0 : scale);
    }

    /**
     * map with the precision given before the length.
     */
    SqlTypeInfo lookup(int type, int precision, int length, int scale) {
        return map(type, length, precision, scale);
    }
}
