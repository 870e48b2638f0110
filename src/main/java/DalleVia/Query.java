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

    /**
     * The query of the row an INSERT just added: the named columns of its table, read where the
     * table's identity column equals @@identity (ConnectionImpl's last-result query); null for a
     * statement that is not an INSERT, which generates no keys.
     */
    public static Query lastResult(String insertSql, String[] columns) {
        SqlStatement insert = SqlStatement.create(insertSql);
        SqlNode root = insert.getRoot();
        if (!(root instanceof ChangeStatement) || insert.getType() != StatementType.INSERT) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            sql.append(i > 0 ? ", " : "").append('[').append(columns[i].replace("]", "]]")).append(']');
        }
        sql.append(" FROM ").append(((ChangeStatement) root).getTarget().getQualifiedName());
        Query query = new Query(sql.toString());
        ((SelectQuery) query.statement.getRoot()).setLastResultQuery(true);
        return query;
    }

    public String getSql() {
        return statement.getSql();
    }
}
