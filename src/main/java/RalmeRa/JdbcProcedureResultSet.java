package RalmeRa;

import java.sql.SQLException;

/**
 * ResultSet base of a procedure's rows: a result set over a procedure result (a
 * DalleVia.ProcedureResult), whose output values and return status the statement reads.
 */
public abstract class JdbcProcedureResultSet extends JdbcResultSet {
    protected JdbcProcedureResultSet(ResultSource source, JdbcConnection connection) throws SQLException {
        super(source, connection);
    }
}
