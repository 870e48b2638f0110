/*
 * DB2 dialect: double-quote identifier format, MERGE support without LIMIT or OFFSET, a fixed
 * version string and parameters passed through unconverted. SQL text comes from a builder created
 * for one static dialect type that every instance shares. buildMergeStatement assembles a single
 * MERGE from column names and the positions of the key columns.
 */
package DalleVia;

import java.sql.SQLException;
import java.util.List;

class Db2Dialect extends Dialect {
    /**
     * Static, so every Db2Dialect, including those from createDialect, returns this same type and
     * builds SQL with it.
     */
    private static final DialectType INSTANCE = new Db2DialectType();

    @Override
    public DialectType getInstance() {
        return INSTANCE;
    }

    @Override
    public String getDriverClassName() {
        return "com.ibm.db2.jcc.DB2Driver";
    }

    @Override
    public String getQuoteFormat() {
        return "\"%s\"";
    }

    @Override
    public Dialect createDialect() {
        return new Db2Dialect();
    }

    @Override
    public Object convertParameter(Object value, int sqlType) throws SQLException {
        return value;
    }

    @Override
    public boolean supportsMerge() {
        return true;
    }

    @Override
    public boolean supportsLimit() {
        return false;
    }

    @Override
    public boolean supportsOffset() {
        return false;
    }

    @Override
    public String toSqlText(SqlStatement stmt) throws Exception {
        // A new builder is made on each call, using the shared dialect type and this dialect's
        // current quoting.
        SqlBuilder builder = SqlBuilder.forType(getInstance());
        builder.setQuoting(getQuoting());
        return builder.build(stmt.getSql());
    }

    @Override
    public String getVersion() throws Exception {
        return "9.7.0";
    }

    @Override
    public String buildMergeStatement(String targetTable, String sourceTable, List<String> columns, int[] pkindex) throws Exception {
        StringBuilder onClause = new StringBuilder();
        StringBuilder updateSet = new StringBuilder();
        StringBuilder insertColumns = new StringBuilder();
        StringBuilder insertValues = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            String col = columns.get(i);
            if (insertColumns.length() > 0) {
                insertColumns.append(",");
            }

            insertColumns.append(quoteIdentifier(col));
            boolean iskey = false;

            // A duplicate index in pkindex adds its ON condition twice. An index outside the
            // columns range matches nothing.
            for (int j = 0; j < pkindex.length; j++) {
                if (pkindex[j] == i) {
                    iskey = true;
                    if (onClause.length() > 0) {
                        onClause.append(" AND ");
                    }
                    onClause.append("A.").append(quoteIdentifier(col)).append("=B.").append(quoteIdentifier(col));
                }
            }

            if (!iskey) {
                if (updateSet.length() > 0) {
                    updateSet.append(",");
                }
                updateSet.append("A.").append(quoteIdentifier(col)).append("=B.").append(quoteIdentifier(col));
            }
            if (insertValues.length() > 0) {
                insertValues.append(",");
            }
            insertValues.append("B.").append(quoteIdentifier(col));
        }
        // When every column is a key, the WHEN MATCHED clause is left out, and an empty pkindex
        // gives ON (). Table names are inserted as given, without quoteIdentifier.
        return "MERGE INTO " + targetTable + " AS A USING " + sourceTable + " AS B ON (" + onClause.toString() + ")" + (updateSet.length() > 0 ? (" WHEN MATCHED THEN UPDATE SET " + updateSet.toString()) : "") + " WHEN NOT MATCHED THEN INSERT (" + insertColumns.toString() + ") VALUES (" + insertValues.toString() + ");";
    }
}
