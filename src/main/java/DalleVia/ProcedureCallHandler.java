/*
 * Runs a batch of rows against one stored procedure. It optionally resolves and validates the
 * procedure, then prepares a single call whose arguments are bound to positional parameters. It
 * executes that call once per batch row and reports how many rows were attempted.
 */
package DalleVia;

/**
* 
* Uses the connection to execute a procedure batch.
*
*/
public class ProcedureCallHandler implements BatchHandler
{
    StatementConnection connection;
    
    /**
    * Create a Handler for "Procedure" queries...
    * @param connection
    */
    public ProcedureCallHandler(StatementConnection connection)
    {
        this.connection = connection;
    }
    
    /**
     * Do the execution batch of "procedure" queries and get back the status.
    */
    @Override
    public BatchStatus executeBatch(BatchStatement statement, 
            QualifiedName procedureName, 
            ExecutionOptions options)
            throws Exception
    {
        BatchStatus status = new BatchStatus();


        // Option 1 must be both present and enabled for the procedure to be resolved and its
        // parameters checked before preparing.
        if (options.hasOption(1))
        {
            if (options.isOptionEnabled(1))
            {
                ProcedureHelper.resolveProcedure(connection, procedureName);
                ProcedureHelper.validateParameters(connection, procedureName, 
                        statement.getParameters(), null, null, options);
            }
        }
        
        PreparedBatch stmt = connection.prepare(new StatementRequest(Query.format(buildProcedureCall(procedureName, 
                    statement.getParameters())), 1));
        connection.describe(stmt);
        int count = 0;
        ParameterList parameters = new ParameterList();
        // The parameter list is refilled for each row and cleared afterwards; the names @p1, @p2
        // and so on must match the references built in buildProcedureCall.
        while (statement.next())
        {
            for (int i = 0; i < statement.getParameters().length; i++)
            {
                parameters.add(new Parameter("@p" + (i + 1), statement.getValue(i)));
            }
            
            try
            {
                connection.execute(stmt, parameters, 0);
            }
            catch (Exception ex)
            {
                // A failing row does not stop the batch; only the last error is kept, and failed
                // rows still count.
                status.error = ex;
            }
            count++;
            
            parameters.clear();
        }
        
        status.count = count;
        return status;
    }
    
    
    private String buildProcedureCall(QualifiedName procedureName, ColumnInfo2[] queryParams) throws Exception
    {
    
        ArgumentList params = new ArgumentList();
        // Each query parameter becomes a named argument pointing at @p(i+1), so the first
        // parameter maps to @p1.
        for (int i = 0; i < queryParams.length; i++)
        {
            params.add(new NamedArgument(queryParams[i].getName(),
                new ParameterReference("@p" + (i + 1))));
        }
    
        ProcedureCall spec = new ProcedureCall(null);
        spec.setName(procedureName);
        spec.setArguments(params);
        
        return SqlWriter.getInstance().write(spec);
    
    }
}
