package DalleVia;

/**
 * Kinds of database server.
 */
public enum ServerType
{
    /**
     * Reordering these constants changes their ordinal() and compareTo results.
     */
    MySQL,
    TDS,
    PgSQL
}
