package DalleVia;

/**
 * A connection with the driver's extensions beyond JDBC.
 */
public interface ExtendedConnection {
}
