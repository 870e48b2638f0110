package cdata.jdbc.sybase;

import RalmeRa.kob;
import RalmeRa.shc;
import RalmeRa.zhc;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SybaseResultSet extends zhc implements ResultSet {
    /**
     * Package-private constructor, so only classes in cdata.jdbc.sybase can create this result
     * set.
     */
    SybaseResultSet(kob source, shc connection) throws SQLException {
        super(source, connection);
    }
}
