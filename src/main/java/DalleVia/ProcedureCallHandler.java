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
    * @param ntc
    */
    public ProcedureCallHandler(StatementConnection ntc)
    {
        connection = ntc;
    }
    
    /**
     * Do the execution batch of "procedure" queries and get back the m_status.
    */
    @Override
    public BatchStatus executeBatch(BatchStatement statement, 
            QualifiedName odbcParams, 
            ExecutionOptions options)
            throws Exception
    {
        BatchStatus m_status = new BatchStatus();


        // Option 1 must be both present and enabled for the procedure to be resolved and its
        // parameters checked before preparing.
        if (options.hasOption(1))
        {
            if (options.isOptionEnabled(1))
            {
                ProcedureHelper.resolveProcedure(connection, odbcParams);
                ProcedureHelper.validateParameters(connection, odbcParams, 
                        statement.getParameters(), null, null, options);
            }
        }
        
        PreparedBatch stmt = null;
        stmt = connection.prepare(new StatementRequest(Query.format(buildProcedureCall(odbcParams, 
                    statement.getParameters())), 1));
        connection.describe(stmt);
        int cnt = 0;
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
                m_status.error = ex;
            }
            cnt++;
            
            parameters.clear();
        }
        
        m_status.count = cnt;
        return m_status;
    }
    
    
    private String buildProcedureCall(QualifiedName odbcParams, ColumnInfo2[] query_params) throws Exception
    {
    
        ArgumentList params = new ArgumentList();
        // Each query parameter becomes a named argument pointing at @p(v+1), so the first
        // parameter maps to @p1.
        for (int v = 0; v < query_params.length; v++)
        {
            params.add(new NamedArgument(query_params[v].getName(),
                new ParameterReference("@p" + (v + 1))));
        }
    
        ProcedureCall spec = new ProcedureCall(null);
        spec.setName(odbcParams);
        spec.setArguments(params);
        
        String sQuery = SqlWriter.getInstance().write(spec);
        return sQuery;
    
    }
}
