package RalmeRa;

import DalleVia.ColumnInfo2;

import java.sql.SQLException;

/**
 * ResultSetMetaData base of the public metadata class: the full implementation over the result's
 * columns (each a JdbcColumn that is a ColumnInfo2).
 */
public abstract class JdbcResultSetMetaData extends DalleVia.SybaseResultSetMetaData {
    protected JdbcResultSetMetaData(JdbcConnection connection, JdbcColumn[] columns, MetaDataContext context) throws SQLException {
        super((ColumnInfo2[]) columns);
    }
}
