package DalleVia;

/**
 * A statement of a connection, as the connection runs it.
 */
public interface Statement {
    Query getQuery();
}
