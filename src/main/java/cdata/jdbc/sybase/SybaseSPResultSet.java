package cdata.jdbc.sybase;

import RalmeRa.JdbcConnection;
import RalmeRa.JdbcProcedureResultSet;
import RalmeRa.ResultSource;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SybaseSPResultSet extends JdbcProcedureResultSet implements ResultSet {
    /**
     * Package-private; built like SybaseResultSet, but on JdbcProcedureResultSet instead of JdbcResultSet.
     */
    SybaseSPResultSet(ResultSource source, JdbcConnection connection) throws SQLException {
        super(source, connection);
    }
}
