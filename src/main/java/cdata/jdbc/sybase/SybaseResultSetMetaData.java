package cdata.jdbc.sybase;

import RalmeRa.aic;
import RalmeRa.jtb;
import RalmeRa.rmb;
import RalmeRa.shc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class SybaseResultSetMetaData extends aic implements ResultSetMetaData {
    /**
     * Package-private constructor; the columns array and context pass unchanged to aic.
     */
    SybaseResultSetMetaData(shc connection, rmb[] columns, jtb context) throws SQLException {
        super(connection, columns, context);
    }
}
