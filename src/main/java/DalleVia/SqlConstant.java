/*
 * Read-only parameter values shared as constants, each with a display label that toString returns.
 */
package DalleVia;

import java.sql.Types;

/**
 * external constant for the TDS driver
 * can be used to indicate character 1 or a null value, or any other constant values
 */
public class SqlConstant extends SqlParameterValue {
    public static SqlConstant ONE = new SqlConstant(1, "1");
    /**
     * Its label <null> is also what toString falls back to for any constant without a label.
     */
    public static SqlConstant NULL_VALUE = new SqlConstant(null, "<null>");
    public static SqlConstant ZERO_INTEGER = new SqlConstant(0, "0", Types.INTEGER, false);
    public static SqlConstant ZERO_BIGINT = new SqlConstant(0, "0", Types.BIGINT, false);

    private String label;

    /**
     * c'tor
     *
     * @param anObject
     */
    public SqlConstant(Object anObject, String label) {
        // When no type is given, SQL type -99 is used with no type conversion.
        this(anObject, label, -99, false);
    }

    /**
     * c'tor
     *
     * @param paramObject
     * @param newSqlType
     */
    public SqlConstant(Object paramObject, String label, int newSqlType, boolean allowTypeConversion) {
        super(paramObject, newSqlType, allowTypeConversion);
        this.label = label;
    }

    @Override
    public void setValue(Object o) {
        // SqlConstant is read only
    }

    @Override
    public void setRawValue(Object o) {
        // The only way to change a constant's value: it calls the parent setValue directly,
        // bypassing the no-op override.
        super.setValue(o);
    }

    @Override
    public String toString() {
        return this.label == null ? SqlConstant.NULL_VALUE.toString() : this.label;
    }
}
