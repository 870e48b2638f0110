/*
 * Creates statements on JdbcStatement and changes only the result set type they report.
 */
package cdata.jdbc.sybase;

import RalmeRa.JdbcConnection;
import RalmeRa.JdbcStatement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SybaseStatement extends JdbcStatement implements Statement {
    public SybaseStatement(JdbcConnection connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(connection, 2, resultSetType, resultSetConcurrency, resultSetHoldability);
    }
    
    /**
     * Always reports forward-only, even when the constructor was given a scrollable resultSetType.
     */
    @Override
    public int getResultSetType() throws SQLException { return ResultSet.TYPE_FORWARD_ONLY; }
}
