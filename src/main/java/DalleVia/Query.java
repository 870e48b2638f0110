package DalleVia;

/**
 * A statement the JDBC layer runs: its SQL, typed from the text.
 */
public class Query {
    private SqlStatement statement;

    public Query(String sql) {
        this.statement = SqlStatement.create(sql);
    }

    public SqlStatement getStatement() {
        return statement;
    }

    void setStatement(SqlStatement statement) {
        this.statement = statement;
    }

    public String getSql() {
        return statement.getSql();
    }
}
