package DalleVia;

/**
 * Collects statements and runs them as one batch, keeping each one's update count or error.
 */
public interface BatchExecutor {
    void addQuery(Statement statement, SqlStatement query) throws Exception;

    void addQueryWithParams(Statement statement, SqlStatement query, ParameterList params) throws Exception;

    void executeBatch() throws Exception;

    int[] getUpdateCounts() throws Exception;

    int getBatchResult(int commandIndex);

    Exception getBatchError(int commandIndex);

    int getBatchSize();
}
