/*
 * Queues SQL text, then runs the queue one statement at a time through QueryExecutor on the shared
 * session, recording each statement's affected-row count. The queue is emptied at the start of
 * each executeBatch, and the counts and error describe only the last run. After a failure,
 * getUpdateCounts, getBatchResult and getBatchError report what ran before it and which statement
 * failed.
 */
package DalleVia;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a batch one statement at a time, in order, stopping at the first that fails. The counts of
 * the statements before it stay available, and the failure is reported as a BatchUpdateException
 * carrying them.
 */
class TdsBatchExecutor implements BatchExecutor {
    private final ConnectionContext context;
    private final Session channel;
    private final MetaDataOptions settings;
    /**
     * SQL waiting for executeBatch; statements with parameters are queued with the parameter
     * values already written into the text by InlineParameterBinder.
     */
    private final List<String> pending = new ArrayList<String>();
    /**
     * Counts of the last run; after a failure at index i it holds only the first i counts.
     */
    private int[] counts = new int[0];
    private Exception error;

    TdsBatchExecutor(ConnectionContext context, Session channel, MetaDataOptions settings) {
        this.context = context;
        this.channel = channel;
        this.settings = settings;
    }

    @Override
    public void addQuery(Statement statement, SqlStatement query) throws Exception {
        pending.add(query.getSql());
    }

    @Override
    public void addQueryWithParams(Statement statement, SqlStatement query, ParameterList params) throws Exception {
        pending.add(new InlineParameterBinder().bind(query.getSql(), params));
    }

    @Override
    public void executeBatch() throws Exception {
        // Copying and then clearing leaves the queue empty whether the run succeeds or throws, so
        // getBatchSize reports 0 afterwards.
        List<String> statements = new ArrayList<String>(pending);
        pending.clear();
        counts = new int[statements.size()];
        error = null;
        for (int i = 0; i < statements.size(); i++) {
            ResultCursor cursor = null;
            try {
                cursor = new QueryExecutor(channel, settings, statements.get(i)).execute();
                // The cursor's messages are checked before the count is taken, so an error raised
                // from them is caught below like any other failure.
                ValueReader.checkError(229, cursor.getMessages());
                counts[i] = (int) cursor.getAffectedRows();
            } catch (Exception e) {
                error = e;
                // If the third statement fails (i = 2), counts keeps the two counts before it and
                // has length 2.
                counts = Arrays.copyOf(counts, i);
                SQLException cause = ConnectionUtil.toSQLException(e);
                throw new BatchUpdateException(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), counts, cause);
            } finally {
                // The cursor is null when execute itself threw; otherwise it is closed on both
                // success and failure.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public int[] getUpdateCounts() {
        // A copy, so callers can't change the recorded counts.
        return counts.clone();
    }

    @Override
    public int getBatchResult(int commandIndex) {
        return counts[commandIndex];
    }

    /**
     * The failure of the statement at the index, or null when it ran.
     */
    @Override
    public Exception getBatchError(int commandIndex) {
        // After a failure at index 2, counts.length is 2, so only getBatchError(2) returns the
        // error; after a full run no index in range equals the length.
        return commandIndex == counts.length ? error : null;
    }

    @Override
    public int getBatchSize() {
        return pending.size();
    }
}
