package DalleVia;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The results of a procedure: its rows, then its return status and the values of its output
 * parameters, which come after the rows. Reading the outputs reads past any rows still unread.
 */
public class ProcedureResult extends CursorResult {
    private final Object[] outputs;
    private final List<Object> outputValues = new ArrayList<Object>();
    private Integer returnStatus;
    private boolean drained;

    public ProcedureResult(Session session, StreamingResultSet cursor, ResultOptions options, Object[] outputs) {
        super(session, cursor, options);
        this.outputs = outputs;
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
                    outputValues.add(((ParamValue) param).objectValue);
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
     * The procedure's return status, or null when it sent none.
     */
    public Integer getReturnStatus() throws SQLException {
        drain();
        return returnStatus;
    }
}
