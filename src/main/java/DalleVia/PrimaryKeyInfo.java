/*
 * Holds one primary-key column as a read-only record: the package-private constructor sets each
 * field once, and the public getters return those values unchanged.
 */
package DalleVia;

/**
 * One column of a table's primary key; keySeq counts from 1.
 */
public final class PrimaryKeyInfo {
    /**
     * Kept as a short, like the KEY_SEQ column of JDBC primary-key metadata; it lets callers put
     * the columns of a composite key in order.
     */
    private final short keySeq;
    private final String pkName;
    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String columnName;

    PrimaryKeyInfo(short keySeq, String pkName, String catalog, String schema, String tableName, String columnName,
            Object properties) {
        this.keySeq = keySeq;
        this.pkName = pkName;
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public short getKeySeq() {
        return keySeq;
    }

    public String getPkName() {
        return pkName;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }
}
