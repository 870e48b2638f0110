package RalmeRa;

import DalleVia.ColumnInfo2;

import java.sql.SQLException;

/**
 * ResultSetMetaData base of the public metadata class: the full implementation over the result's
 * columns (each an rmb that is a ColumnInfo2).
 */
public abstract class aic extends DalleVia.SybaseResultSetMetaData {
    protected aic(shc connection, rmb[] columns, jtb context) throws SQLException {
        super((ColumnInfo2[]) columns);
    }
}
