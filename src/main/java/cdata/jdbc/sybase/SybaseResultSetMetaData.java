/*
 * Supplies result-set column metadata by passing the column array and context to
 * JdbcResultSetMetaData, adding no behavior of its own.
 */
package cdata.jdbc.sybase;

import RalmeRa.JdbcColumn;
import RalmeRa.JdbcConnection;
import RalmeRa.JdbcResultSetMetaData;
import RalmeRa.MetaDataContext;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Every ResultSetMetaData query is answered by inherited superclass methods.
 */
public class SybaseResultSetMetaData extends JdbcResultSetMetaData implements ResultSetMetaData {
    /**
     * Package-private constructor; the columns array and context pass unchanged to JdbcResultSetMetaData.
     */
    SybaseResultSetMetaData(JdbcConnection connection, JdbcColumn[] columns, MetaDataContext context) throws SQLException {
        super(connection, columns, context);
    }
}
