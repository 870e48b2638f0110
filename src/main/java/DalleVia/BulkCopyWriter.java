/*
 * Copies the rows of a JDBC ResultSet into a server table through the SQL Server JDBC driver's
 * bulk copy classes, which are reached only by reflection. init stores the connection, timeout and
 * batch size and loads the two driver classes. setDestinationTable and setColumnMappings then
 * describe the target. Each writeToServer call builds, configures, runs and closes its own bulk
 * copy object, and it does nothing when init has not loaded the classes.
 */
package DalleVia;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;

class BulkCopyWriter implements BulkWriter
{
    private ConnectionHolder connection;
    private int timeout;
    private int batchSize;
    private String destinationTable;
    /**
     * Only the names are used: each entry maps a source column to the destination column of the
     * same name.
     */
    private ColumnInfo2[] columnMappings;
    /**
     * Loaded by init. While either class is null, writeToServer returns without copying anything.
     */
    private Class bulkCopyClass;
    private Class bulkCopyOptionsClass;
    
    public void init(ConnectionHolder conn, int timeout, int batchSize) throws Exception
    {
        connection = conn;
        this.timeout = timeout;
        this.batchSize = batchSize;
        
        // The loader that loaded the JDBC connection's class is preferred, so the bulk copy
        // classes come from the same driver as the connection. Otherwise this class's own loader
        // is used, and loadClass throws if the classes are absent.
        ClassLoader cl = null;
        if(connection != null && connection.jdbcConnection != null)
        {
            cl = connection.jdbcConnection.getClass().getClassLoader();
        }
        else
        {
            cl = getClass().getClassLoader();
        }
        // getClassLoader returns null for bootstrap-loaded classes. In that case nothing can be
        // loaded and init throws.
        if(cl != null)
        {
            bulkCopyClass = cl.loadClass("com.microsoft.sqlserver.jdbc.SQLServerBulkCopy");
            bulkCopyOptionsClass = cl.loadClass("com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions");
        }
        else
        {
            throw new TdsIoException("SQLServerDataAccess", "Unable to load SQLServerBulkCopy class.");
        }
    }
    
    @Override
    public void setDestinationTable(SqlStatement1 tableName) throws Exception
    {
        // With no connection the destination is left unchanged, which is null after construction.
        // Otherwise qualify produces the name later passed to setDestinationTableName.
        if(connection != null)
        {
            destinationTable = connection.qualify(tableName);
        }
    }

    @Override
    public void setColumnMappings(ColumnInfo2[] columnMappings)
    {
        this.columnMappings = columnMappings;
    }
    
    @Override
    public ColumnInfo2[] getColumnMappings()
    {
        return this.columnMappings;
    }

    @Override
    public String getDestinationTable() throws Exception
    {
        return this.destinationTable;
    }

    @Override
    public void writeToServer(java.sql.ResultSet rs) throws Exception
    {
        Object copy = null;
        Object copyOptions = null;

        if(bulkCopyClass != null && bulkCopyOptionsClass != null)
        {
            try
            {
                connection.log(
                    5, 
                    "Starting WriteToServer", 
                    new Object[]{});
                // The bulk copy is built over the held JDBC connection, so connection must be
                // non-null here, as the log call above already assumes.
                copy = bulkCopyClass.getConstructor(new Class[]{Connection.class}).newInstance(new Object[]{connection.jdbcConnection});
                copyOptions = bulkCopyOptionsClass.getConstructor(new Class[0]).newInstance(new Object[0]);

                // All options are set before the options object is attached, and every setting
                // precedes the writeToServer call.
                bulkCopyOptionsClass.getMethod("setBulkCopyTimeout", new Class[]{int.class}).invoke(copyOptions, new Object[]{timeout});
                bulkCopyOptionsClass.getMethod("setBatchSize", new Class[]{int.class}).invoke(copyOptions, new Object[]{batchSize});
                bulkCopyClass.getMethod("setDestinationTableName", new Class[]{String.class}).invoke(copy, new Object[]{destinationTable});
                // The method is looked up with the options object's runtime class as its parameter
                // type, so that class must match the declared parameter type exactly.
                bulkCopyClass.getMethod("setBulkCopyOptions", new Class[]{copyOptions.getClass()}).invoke(copy, new Object[]{copyOptions});

                if(columnMappings != null && columnMappings.length > 0)
                {
                    for(int j = 0; j < columnMappings.length; j++)
                    {
                        // each column is mapped to the destination column of the same name
                        bulkCopyClass.getMethod("addColumnMapping", new Class[]{String.class, String.class}).invoke(copy, 
                            new Object[]{columnMappings[j].getName(), columnMappings[j].getName()});
                    }
                }

                connection.log(
                    5, 
                    "Invoke WriteToServer", 
                    new Object[]{});
                bulkCopyClass.getMethod("writeToServer", new Class[]{ResultSet.class}).invoke(copy, new Object[]{rs});
            }
            
            catch(InvocationTargetException e)
            {
                 // Reflection wraps the driver's own exception. It is logged at level 1 and the
                 // unwrapped exception is rethrown, so callers see the driver error. Other
                 // reflection failures propagate without being logged.
                 connection.log(
                    1, 
                    "Invoke WriteToServer is failed. {0}", 
                    new Object[]{e.getTargetException().getMessage()});
                 throw (Exception)e.getTargetException();
            }
            finally
            {
                // close runs on both success and failure. Any error from close is swallowed so it
                // cannot replace the outcome of the copy.
                if(copy != null)
                {
                    try
                    {
                        bulkCopyClass.getMethod("close", new Class[0]).invoke(copy, new Object[0]);
                    }
                    
                    catch(Exception ignore){}
                }
            }
        }
    }
}
