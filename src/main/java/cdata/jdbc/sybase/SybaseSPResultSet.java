package cdata.jdbc.sybase;

import RalmeRa.bic;
import RalmeRa.kob;
import RalmeRa.shc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SybaseSPResultSet extends bic implements ResultSet {
    /**
     * Package-private; built like SybaseResultSet, but on bic instead of zhc.
     */
    SybaseSPResultSet(kob source, shc connection) throws SQLException {
        super(source, connection);
    }
}
