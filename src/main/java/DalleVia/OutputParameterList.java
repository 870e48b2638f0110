package DalleVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The output parameters of a procedure call, in declaration order.
 */
class OutputParameterList {
    private final List<ProcedureColumnInfo> parameters = new ArrayList<ProcedureColumnInfo>();

    void add(ProcedureColumnInfo parameter) {
        parameters.add(parameter);
    }

    boolean isEmpty() {
        return parameters.isEmpty();
    }
}
