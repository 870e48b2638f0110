package DalleVia;

import RalmeRa.JdbcColumn;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows held in memory, read as a result: the answer of a DatabaseMetaData call, built from the
 * info objects of the metadata layer. Each column has a name and a java.sql.Types code; each row
 * holds one value per column, null for NULL.
 */
public final class MetadataResult extends ExecutionResult {
    private final ColumnInfo2[] columns;
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int row = -1;

    /**
     * names[i] is the name of column i + 1 and types[i] its java.sql.Types code.
     */
    public MetadataResult(String[] names, int[] types) {
        columns = new ColumnInfo2[names.length];
        for (int i = 0; i < names.length; i++) {
            columns[i] = new ColumnInfo2(null, null, names[i], names[i], names[i], types[i], TypeSizes.defaultLength(types[i]));
        }
    }

    /**
     * Adds a row: one value per column, in column order.
     */
    public void addRow(Object... values) {
        rows.add(values.clone());
    }

    /**
     * Whether a name matches a JDBC search pattern (% any run of characters, _ any one, \ escapes
     * the next); a null pattern matches every name.
     */
    public static boolean matches(String pattern, String name) {
        return MetaDataBase.matches(pattern, name);
    }

    @Override
    public boolean next() throws SQLException {
        if (row < rows.size()) {
            row++;
        }
        return row < rows.size();
    }

    @Override
    public Object getObject(int column) throws SQLException {
        if (row < 0 || row >= rows.size()) {
            throw new SQLException("The result is not on a row.", "24000");
        }
        return rows.get(row)[column - 1];
    }

    @Override
    public JdbcColumn[] getColumns() throws SQLException {
        return columns;
    }
}
