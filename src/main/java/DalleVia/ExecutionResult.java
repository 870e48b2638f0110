package DalleVia;

import RalmeRa.JdbcColumn;
import RalmeRa.ResultSource;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * What running a statement gives: rows (CursorResult, ProcedureResult) or an update count
 * (UpdateResult). This base has neither rows nor columns.
 */
public abstract class ExecutionResult extends ResultSource {
    @Override
    public boolean next() throws SQLException {
        return false;
    }

    @Override
    public Object getObject(int column) throws SQLException {
        throw new SQLException("The result has no rows.", "24000");
    }

    @Override
    public JdbcColumn[] getColumns() throws SQLException {
        return new ColumnInfo2[0];
    }

    @Override
    public int getUpdateCount() {
        return -1;
    }

    @Override
    public boolean nextResult() throws SQLException {
        return false;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return null;
    }

    @Override
    public void close() throws SQLException {
    }
}
