package RalmeRa;

import java.sql.SQLException;

/**
 * ResultSet base of a procedure's rows: a result set over a procedure result (a
 * DalleVia.ProcedureResult), whose output values and return status the statement reads.
 */
public abstract class bic extends zhc {
    protected bic(kob source, shc connection) throws SQLException {
        super(source, connection);
    }
}
