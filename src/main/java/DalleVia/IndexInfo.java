/*
 * Holds one index column as getIndexInfo returns it, with no logic. Every field is final and set
 * once in the constructor, and each getter returns its field unchanged.
 */
package DalleVia;

import java.util.List;

/**
 * One column of a table's index. type is a DatabaseMetaData.table* index type; ascOrDesc is "A",
 * "D" or null; ordinal is the column's position in the index, from 1.
 */
public final class IndexInfo {
    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String indexName;
    private final String columnName;
    /**
     * Set by the caller; unique and primary are separate flags and nothing here ties one to the
     * other.
     */
    private final boolean unique;
    private final boolean primary;
    private final int type;
    private final String ascOrDesc;
    /**
     * For an index over (a, b), the row for b has ordinal 2.
     */
    private final int ordinal;

    /**
     * The arguments come in field order; the unique and primary booleans sit side by side, so
     * swapping them compiles silently.
     */
    IndexInfo(String catalog, String schema, String tableName, String indexName, String columnName, boolean unique,
            boolean primary, int type, String ascOrDesc, int ordinal, List<String> properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.indexName = indexName;
        this.columnName = columnName;
        this.unique = unique;
        this.primary = primary;
        this.type = type;
        this.ascOrDesc = ascOrDesc;
        this.ordinal = ordinal;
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

    public String getIndexName() {
        return indexName;
    }

    public String getColumnName() {
        return columnName;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isPrimary() {
        return primary;
    }

    public int getType() {
        return type;
    }

    public String getAscOrDesc() {
        return ascOrDesc;
    }

    public int getOrdinal() {
        return ordinal;
    }
}
