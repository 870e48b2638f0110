package DalleVia;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of a procedure: its rows, then its return status and the values of its output
 * parameters, which come after the rows. Reading the outputs reads past any rows still unread.
 */
public class ProcedureResult extends CursorResult {
    private final Object[] parameters;
    private final Object[] outputs;
    private final List<Object> outputValues = new ArrayList<Object>();
    private Integer returnStatus;
    private boolean drained;

    /**
     * parameters: the procedure's parameters (ProcedureColumnInfo) as its metadata gives them, in
     * declaration order, a return value among them; the output ones (modes 2 and 4) get values.
     */
    public ProcedureResult(Session session, StreamingResultSet cursor, ResultOptions options, Object[] parameters) {
        super(session, cursor, options);
        this.parameters = parameters;
        List<Object> out = new ArrayList<Object>();
        for (Object p : parameters) {
            int mode = ((ProcedureColumnInfo) p).getMode();
            if (mode == DatabaseMetaData.procedureColumnInOut || mode == DatabaseMetaData.procedureColumnOut) {
                out.add(p);
            }
        }
        this.outputs = out.toArray();
    }

    /**
     * The procedure's output parameters (ProcedureColumnInfo), in declaration order.
     */
    public Object[] getOutputParameters() {
        return outputs;
    }

    private void drain() throws SQLException {
        if (drained) {
            return;
        }
        drained = true;
        try {
            while (cursor.input.hasMore()) {
                cursor.readNext();
            }
            List<Token> tokens = new ArrayList<Token>(cursor.getMessages());
            tokens.addAll(cursor.outputTokens);
            for (Token token : tokens) {
                if (token instanceof ReturnStatusToken) {
                    returnStatus = Integer.valueOf(((ReturnStatusToken) token).value);
                } else if (token instanceof ReturnValueToken) {
                    outputValues.add(((ReturnValueToken) token).value);
                }
            }
            ParamFormatToken values = ((StreamingResultSet) cursor).getReturnValue();
            if (values != null && outputValues.isEmpty()) {
                for (Object param : values.params) {
                    ParamValue p = (ParamValue) param;
                    outputValues.add(p.columnInfo == null ? p.objectValue : cursor.convertValue(p.objectValue, p.columnInfo, false));
                }
            }
        } catch (Exception e) {
            throw toSQLException(e);
        }
    }

    /**
     * The value of the n-th output parameter (0-based, in declaration order).
     */
    public Object getOutputValue(int index) throws SQLException {
        drain();
        if (index < 0 || index >= outputValues.size()) {
            throw new SQLException("The procedure returned no value for output parameter " + (index + 1) + ".", "07009");
        }
        return outputValues.get(index);
    }

    /**
     * The value of the output parameter of the given name (with or without its '@', in any case).
     */
    public Object getOutputValue(String name) throws SQLException {
        String key = name != null && name.startsWith("@") ? name : "@" + name;
        for (int i = 0; i < outputs.length; i++) {
            if (key.equalsIgnoreCase(((ProcedureColumnInfo) outputs[i]).getColumnName())) {
                return getOutputValue(i);
            }
        }
        throw new SQLException("The procedure has no output parameter " + name + ".", "07009");
    }

    /**
     * The value of the output parameter at the given place among the procedure's parameters
     * (0-based, the return value left aside: the place of the call's argument, as ParameterMapper
     * maps them).
     */
    public Object getParameterValue(int position) throws SQLException {
        int place = 0;
        int output = 0;
        for (Object p : parameters) {
            int mode = ((ProcedureColumnInfo) p).getMode();
            if (mode == DatabaseMetaData.procedureColumnReturn) {
                continue;
            }
            boolean isOutput = mode == DatabaseMetaData.procedureColumnInOut || mode == DatabaseMetaData.procedureColumnOut;
            if (place++ == position) {
                if (isOutput) {
                    return getOutputValue(output);
                }
                break;
            }
            if (isOutput) {
                output++;
            }
        }
        throw new SQLException("Parameter " + (position + 1) + " is not an output parameter of the procedure.", "07009");
    }

    /**
     * The procedure's return status, or null when it sent none.
     */
    public Integer getReturnStatus() throws SQLException {
        drain();
        return returnStatus;
    }

    /**
     * Reads the return status and output values, which follow the rows, before the rest of the
     * reply is let go.
     */
    @Override
    public void close() throws SQLException {
        try {
            drain();
        } finally {
            super.close();
        }
    }
}
