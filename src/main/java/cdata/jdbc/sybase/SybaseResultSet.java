/*
 * Exposes the shared JdbcResultSet under this driver's package and adds no behavior of its own.
 */
package cdata.jdbc.sybase;

import RalmeRa.JdbcConnection;
import RalmeRa.JdbcResultSet;
import RalmeRa.ResultSource;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SybaseResultSet extends JdbcResultSet implements ResultSet {
    /**
     * Package-private, so only classes in this package can create it.
     */
    SybaseResultSet(ResultSource source, JdbcConnection connection) throws SQLException {
        super(source, connection);
    }
}
