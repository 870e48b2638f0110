package DalleVia;

import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a call's parameters into the RPC parameters of the procedure: the n-th parameter of the
 * call goes to the n-th parameter of the procedure (its return value left aside), under the
 * procedure's parameter name, typed by the procedure's declared type. Input/output and output
 * parameters are marked for return.
 */
final class ParameterMapper {
    private static final int OUTPUT = 0x01;

    private ParameterMapper() {
    }

    static List<ParamValue> map(ParameterList parameters, ProcedureColumnInfo[] columns, MetaDataOptions settings) {
        List<ParamValue> values = new ArrayList<ParamValue>();
        int index = 0;
        for (ProcedureColumnInfo column : columns) {
            if (column.getMode() == DatabaseMetaData.procedureColumnReturn) {
                continue;
            }
            Object value = parameters != null && index < parameters.size() ? parameters.get(index).getValue() : null;
            index++;
            int status = column.getMode() == DatabaseMetaData.procedureColumnInOut || column.getMode() == DatabaseMetaData.procedureColumnOut ? OUTPUT : 0;
            values.add(toParam(column.getColumnName(), status, column.getDataType(), column.getPrecision(), column.getScale(), value));
        }
        return values;
    }

    /**
     * An RPC parameter of the TDS type that carries the JDBC type: the nullable forms, so that
     * NULL can be sent for any of them.
     */
    private static ParamValue toParam(String name, int status, int sqlType, int precision, int scale, Object value) {
        switch (sqlType) {
        case Types.TINYINT:
            return new ParamValue(name, status, 0, 38, 1, 0, 0, null, null, value);
        case Types.SMALLINT:
            return new ParamValue(name, status, 0, 38, 2, 0, 0, null, null, value);
        case Types.INTEGER:
        case Types.BIT:
        case Types.BOOLEAN:
            return new ParamValue(name, status, 0, 38, 4, 0, 0, null, null, value);
        case Types.BIGINT:
            return new ParamValue(name, status, 0, 38, 8, 0, 0, null, null, value);
        case Types.REAL:
            return new ParamValue(name, status, 0, 109, 4, 0, 0, null, null, value);
        case Types.FLOAT:
        case Types.DOUBLE:
            return new ParamValue(name, status, 0, 109, 8, 0, 0, null, null, value);
        case Types.DECIMAL:
        case Types.NUMERIC: {
            int p = precision > 0 ? Math.min(precision, 38) : 38;
            int s = Math.max(0, Math.min(scale, p));
            if (value != null && !(value instanceof BigDecimal)) {
                value = new BigDecimal(value.toString().trim());
            }
            return new ParamValue(name, status, 0, 108, 17, p, s, null, null, value);
        }
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return new ParamValue(name, status, 0, 111, 8, 0, 0, null, null, value);
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return new ParamValue(name, status, 0, 225, Integer.MAX_VALUE, 0, 0, null, null, value == null ? null : ObjectSerializer.serialize(value));
        default:
            return new ParamValue(name, status, 0, 175, Integer.MAX_VALUE, 0, 0, null, null, value == null ? null : value.toString());
        }
    }
}
