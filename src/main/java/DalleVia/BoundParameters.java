package DalleVia;

/**
 * Passes parameters to query execution logic.
 */
class BoundParameters
{
    /**
     * The parameter records.
     */
    protected ColumnInfo2[] params;

    /**
     * The parameter values.
     */
    protected Object[] values;

    /**
     * The context.
     */
    private ExecutionContext context;
    
    /**
     * The statement executor.
     */
    private StatementExecutor executor;
    
    /**
     * The arrays are stored as passed, and params and values are expected to line up by index.
     */
    public BoundParameters(ColumnInfo2[] params, Object[] values)
    {
        this.params = params;
        this.values = values;
    }

    /**
     * Sets the context.
     * 
     * @param context The new context value.
     */
    public void setContext(ExecutionContext context)
    {
        this.context = context;
    }
    
    /**
     * Retrieves the context.
     * 
     * @return The context.
     */
    public ExecutionContext getContext()
    {
        return context;
    }
    
    /**
     * Sets the executor.
     * 
     * @param executor The statement executor.
     */
    public void setExecutor(StatementExecutor executor)
    {
        this.executor = executor;
    }

    /**
     * Executes a statement and returns the results.
     * 
     * @param statement The statement.
     * @return The results.
     */
    public Object execute(String statement) throws Exception
    {
        return executor.execute(statement, this);
    }
}
