package DalleVia;

/**
 * A statement run over a TDS session.
 */
class TdsStatement implements Statement {
    private final ConnectionContext context;
    private final Query query;

    TdsStatement(ConnectionContext context, Query query) {
        this.context = context;
        this.query = query;
    }

    @Override
    public Query getQuery() {
        return query;
    }
}
