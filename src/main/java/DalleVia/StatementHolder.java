/*
 * A stream tied to a statement; it counts as active only while a statement is set and not closed.
 */
package DalleVia;

class StatementHolder extends StreamBase implements StatementAware
{
    private DriverStatement statement;

    public StatementHolder(Context ctx)
    {
        super(ctx);
    }

    public void setStatement(DriverStatement value)
    {
        statement = value;
    }

    @Override
    protected boolean isActive()
    {
        // setStatement(null) makes this inactive, as does closing the statement.
        return statement != null && !statement.isClosed();
    }

}
