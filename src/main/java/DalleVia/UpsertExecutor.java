/*
 * Upserts a record set as one batch. Under the connection's lock it gets a statement from the
 * connection's prepareUpsert, binds each row and adds it to the batch, and runs the batch between
 * the connection's beforeExecute and afterExecute hooks. Tracker calls record the start and then
 * either the finish or the failure. Serial mode is restored, and the statement is closed on every
 * path.
 */
package DalleVia;

import java.sql.PreparedStatement;

/**
 * Upserts rows using a prepared statement.
 */
class UpsertExecutor extends PreparedStatementExecutor
{
    public UpsertExecutor(DbConnection connection, LogWriter logger, int mode)
    {
        super(connection, logger, mode);
    }

    /**
     * Uses a prepared statement to upsert rows. Rows are sent through
     * batching.
     */
    @Override
    public ExecutionResult execute(RecordSet rows, TableRef table, ColumnInfo2[] columns, Integer[] columnIndexes, QueryOptions queryOptions) throws Exception
    {
        PreparedStatement stmt = null;
        ExecutionResult result = null;

        try
        {
            synchronized (this.connection.getLock())
            {
                stmt = this.prepareStatement(table, columns, columnIndexes, queryOptions);
                // The copy lets maxRows be clamped, for example from -1 to 0, without changing the
                // caller's options; the tracker calls still read the original.
                QueryOptions options = queryOptions.copy();
                
                if (options.maxRows < 0)
                {
                    options.maxRows = 0;
                }
    
                // Captured before tracking starts so the finally block can restore it whether or
                // not the batch succeeds.
                boolean serial = this.connection.isSerialMode();
                
                try
                {
                    ExecutionTracker.started(this.connection, false, queryOptions.tcpNoDelay, this.logger);
                    
                    try
                    {
                        this.connection.beforeExecute(table, queryOptions);
                        result = this.executeBatch(stmt, rows, columns, columnIndexes, options);
            		}
                    finally
                    {
                		// Runs even when executeBatch throws.
                		this.connection.afterExecute(table, queryOptions);
                    }
        
                    ExecutionTracker.finished(this.connection, false, queryOptions.tcpNoDelay, this.logger);
                }
                catch (Exception ex)
                {
                    // On failure finished is skipped, and the exception is reported and then
                    // rethrown unchanged.
                    ExecutionTracker.failed(this.connection, false, queryOptions.tcpNoDelay, this.logger, ex);
                    throw ex;
                }
                finally
                {
                    ExecutionTracker.restoreMode(this.connection, serial);
                }
            }
        }
        finally
        {
            // Null when preparing failed, so there is nothing to close.
            if (stmt != null)
            {
                stmt.close();
            }
        }
        
        // Callers get an empty result rather than null.
        if (result == null)
        {
            result = new ExecutionResult();
        }
        
        return result;
    }
 
    /**
     * Composes the query.
     */
    @Override
    protected String composeQuery(TableRef table, ColumnInfo2[] columns, Integer[] columnIndexes, QueryOptions options) throws Exception
    {
        // Returns null; this executor gets its statement from prepareUpsert instead.
        return null;
    }
    
    /**
     * Prepares the query.
     */
    @Override
    protected PreparedStatement prepareStatement(TableRef table, ColumnInfo2[] columns, Integer[] columnIndexes, QueryOptions options) throws Exception
    {
        if (this.logger != null)
        {
            this.logger.log(4, LogChannel.SQL.forConnection(this.connection.getId()), "Preparing upsert statement.");
        }
        
        return this.connection.prepareUpsert(table, columns, columnIndexes);
    }
    
    /**
     * Binds a row to the statement and adds it to the batch.
     */
    @Override
    protected void addRow(PreparedStatement stmt, Object[] row, int[] data) throws Exception
    {
        // The connection binds the row's values; the data argument is not read here.
        this.connection.setParameters(stmt, row);
        stmt.addBatch();
    }
}
