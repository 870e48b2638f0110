/*
 * Holds one procedure parameter or result column as a read-only record whose fields are set once
 * by the package-private constructor. ParameterMapper reads the mode, name, data type, precision
 * and scale of each entry to build RPC parameters. ProcedureResult reads the mode to pick out the
 * output parameters.
 */
package DalleVia;

import java.util.List;

/**
 * One parameter or result column of a procedure or function. mode is the
 * DatabaseMetaData.procedureColumn* code (1 in, 2 in/out, 3 result, 4 out, 5 return value);
 * dataType a java.sql.Types code; ordinal 0-based.
 */
public final class ProcedureColumnInfo {
    private final int ordinal;
    private final String catalog;
    private final String schema;
    private final String procedureName;
    /**
     * ProcedureResult.getOutputValue(String) always compares an '@'-prefixed key with this name,
     * ignoring case, so a lookup by name there succeeds only when this name includes its leading
     * '@'.
     */
    private final String columnName;
    /**
     * Callers compare this with procedureColumnReturn to skip the return value, and with
     * procedureColumnInOut or procedureColumnOut to mark the parameter for output.
     */
    private final int mode;
    private final int dataType;
    private final int length;
    /**
     * For DECIMAL and NUMERIC, ParameterMapper treats zero or less as unknown and sends 38, and
     * caps larger values at 38, so 50 becomes 38.
     */
    private final int precision;
    /**
     * ParameterMapper clamps this to between 0 and the chosen precision, so a scale of 40 with
     * precision 10 is sent as 10.
     */
    private final int scale;
    private final boolean nullable;
    private final String typeName;

    ProcedureColumnInfo(int ordinal, String key, String catalog, String schema, String procedureName,
            String columnName, int mode, int dataType, int length, int precision, int scale, boolean nullable,
            boolean required, String typeName, String description, List<String> properties) {
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.procedureName = procedureName;
        this.columnName = columnName;
        this.mode = mode;
        this.dataType = dataType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.typeName = typeName;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getProcedureName() {
        return procedureName;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getMode() {
        return mode;
    }

    public int getDataType() {
        return dataType;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public String getTypeName() {
        return typeName;
    }
}
