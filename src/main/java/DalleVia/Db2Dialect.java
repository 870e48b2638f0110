package DalleVia;

import java.sql.SQLException;
import java.util.List;

class Db2Dialect extends Dialect {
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
        // The builder is created per call from this dialect's type and current quoting, so no
        // builder state is shared between statements.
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
        StringBuilder db2Sb = new StringBuilder();
        StringBuilder su = new StringBuilder();
        StringBuilder sf = new StringBuilder();
        StringBuilder au = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            String col = (String)columns.get(i);
            if (sf.length() > 0) {
                sf.append(",");
            }

            sf.append(quoteIdentifier(col));
            boolean iskey = false;

            // A column index listed twice in pkindex adds its equality to the ON clause twice.
            for (int j = 0; j < pkindex.length; j++) {
                if (pkindex[j] == i) {
                    iskey = true;
                    if (db2Sb.length() > 0) {
                        db2Sb.append(" AND ");
                    }
                    db2Sb.append("A.").append(quoteIdentifier(col)).append("=B.").append(quoteIdentifier(col));
                }
            }

            // Only non-key columns go into the UPDATE SET list; when every column is a key, the
            // WHEN MATCHED branch is omitted entirely.
            if (!iskey) {
                if (su.length() > 0) {
                    su.append(",");
                }
                su.append("A.").append(quoteIdentifier(col)).append("=B.").append(quoteIdentifier(col));
            }
            if (au.length() > 0) {
                au.append(",");
            }
            au.append("B.").append(quoteIdentifier(col));
        }
        // The ON clause joins only key columns, so an empty pkindex yields "ON ()". Key columns
        // are also written into SET when listed, but never in SET here. Example: columns [id,
        // name] with pkindex [0] gives ON (A."id"=B."id") and UPDATE SET A."name"=B."name".
        return "MERGE INTO " + targetTable + " AS A USING " + sourceTable + " AS B ON (" + db2Sb.toString() + ")" + (su.length() > 0 ? (" WHEN MATCHED THEN UPDATE SET " + su.toString()) : "") + " WHEN NOT MATCHED THEN INSERT (" + sf.toString() + ") VALUES (" + au.toString() + ");";
    }
}
