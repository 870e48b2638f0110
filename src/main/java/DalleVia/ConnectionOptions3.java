/*
 * Holds a JDBC connection with strict and cached flags. Both flags default to true, and only
 * strict can be set through a constructor.
 */
package DalleVia;

import java.sql.Connection;

public class ConnectionOptions3
{
    public Connection connection = null;
    public boolean strict = true;
    public boolean cached = true;

    public ConnectionOptions3(Connection connection)
    {
        this(connection, true);
    }
    public ConnectionOptions3(Connection connection, boolean strict)
    {
        this.connection = connection;
        this.strict = strict;
    }
}
