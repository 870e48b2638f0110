package cdata.jdbc.sybase;

import DalleVia.ConnectionConfig;
import RalmeRa.shc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * The driver's java.sql.Connection. SybaseDriver builds it from a ConnectionConfig and opens it
 * through ConnectionHandler.init.
 */
public class SybaseConnection extends shc implements Connection {
    public SybaseConnection(ConnectionConfig config) throws SQLException {
        super(config);
    }
}
