/*
 * Wraps a ResultCursor as an ExecutionResult. The column descriptors are built on first use and
 * cached, and their count decides both whether next reads any row and whether getUpdateCount gives
 * the cursor's affected rows. nextResult marks the result as moved past its first set and clears
 * the cache so the next getColumns rebuilds it. Failures from the cursor reach the caller as
 * SQLException through ConnectionUtil, which passes an SQLException, or one found as the cause,
 * unchanged.
 */
package DalleVia;

import RalmeRa.JdbcColumn;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

/**
 * The rows of a statement, read through its cursor. A statement that sent no row format (a DDL
 * statement, say) reads as an update count. The server's informational messages become warnings.
 */
public class CursorResult extends ExecutionResult {
    protected final Session session;
    protected final ResultCursor cursor;
    protected final ResultOptions options;
    /**
     * Null until getColumns first succeeds, and null again after nextResult; a failed build leaves
     * it null, so the next call tries again.
     */
    private JdbcColumn[] columns;
    /**
     * Set by the first nextResult call and never cleared; from then on getUpdateCount gives -1
     * even when there are no columns.
     */
    private boolean moved;

    public CursorResult(Session session, ResultCursor cursor, ResultOptions options) {
        this.session = session;
        this.cursor = cursor;
        this.options = options;
    }

    static SQLException toSQLException(Exception e) {
        return ConnectionUtil.toSQLException(e);
    }

    private boolean hasRows() throws SQLException {
        return getColumns().length > 0;
    }

    @Override
    public boolean next() throws SQLException {
        try {
            // The && short-circuits: with zero columns cursor.next is never called, so a DDL
            // result reads as having no rows.
            return hasRows() && cursor.next();
        } catch (Exception e) {
            throw toSQLException(e);
        }
    }

    @Override
    public Object getObject(int column) throws SQLException {
        try {
            // JDBC columns count from 1 and the cursor's from 0, so column 1 reads cursor index 0.
            return cursor.getValue(column - 1);
        } catch (Exception e) {
            throw toSQLException(e);
        }
    }

    @Override
    public JdbcColumn[] getColumns() throws SQLException {
        if (columns == null) {
            try {
                columns = ColumnDescriptorBuilder.buildColumnDescriptors(new ClientConnection(), cursor.getColumns());
            } catch (Exception e) {
                throw toSQLException(e);
            }
        }
        return columns;
    }

    @Override
    public int getUpdateCount() {
        try {
            // With zero columns and no nextResult call yet, the cursor's long affected-row count
            // is narrowed to int; otherwise -1. An SQLException from building the columns also
            // gives -1, since this method declares no exception.
            return hasRows() || moved ? -1 : (int) cursor.getAffectedRows();
        } catch (SQLException e) {
            return -1;
        }
    }

    @Override
    public boolean nextResult() throws SQLException {
        try {
            moved = true;
            // Only a StreamingResultSet cursor can report more; any other cursor gives false.
            // moved is already set if hasNextRow throws, and the column cache is then kept.
            boolean more = cursor instanceof StreamingResultSet && ((StreamingResultSet) cursor).hasNextRow();
            columns = null;
            return more;
        } catch (Exception e) {
            throw toSQLException(e);
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        SQLWarning first = null;
        List<Token> messages = cursor.getMessages();
        for (Token token : messages) {
            // Only ErrorToken messages of severity 10 or below become warnings; errors and every
            // other token kind are skipped.
            if (token instanceof ErrorToken && !((ErrorToken) token).isError()) {
                ErrorToken message = (ErrorToken) token;
                // The message number is a long and is narrowed to the int vendor code.
                SQLWarning warning = new SQLWarning(message.message, message.sqlState, (int) message.number);
                if (first == null) {
                    first = warning;
                } else {
                    // setNextWarning appends to the end of the chain, so the warnings keep the
                    // order of the messages list.
                    first.setNextWarning(warning);
                }
            }
        }
        return first;
    }

    @Override
    public void close() throws SQLException {
        try {
            cursor.close();
        } catch (Exception e) {
            throw toSQLException(e);
        }
    }
}
