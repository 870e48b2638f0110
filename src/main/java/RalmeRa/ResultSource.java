package RalmeRa;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * The source a driver result set reads: the rows and columns of the current result, its update
 * count, and the way to the next result of the same statement.
 */
public abstract class ResultSource {
    /**
     * Moves to the next row of the current result; false after the last.
     */
    public abstract boolean next() throws SQLException;

    /**
     * The value of a column (1-based) of the current row, null for NULL.
     */
    public abstract Object getObject(int column) throws SQLException;

    /**
     * The columns of the current result; empty when it has none.
     */
    public abstract JdbcColumn[] getColumns() throws SQLException;

    /**
     * The rows the statement changed, or -1 when the current result is rows.
     */
    public abstract int getUpdateCount();

    /**
     * Moves to the next result that has rows; false when none is left.
     */
    public abstract boolean nextResult() throws SQLException;

    /**
     * The server's informational messages, as a warning chain; null when there were none.
     */
    public abstract SQLWarning getWarnings() throws SQLException;

    public abstract void close() throws SQLException;
}
