/*
 * Holds the identity of one table or view (catalog, schema, name, table type and remarks) as
 * values fixed at construction and read through getters. The constructor is package-private, so
 * only code in this package builds instances.
 */
package DalleVia;

import java.util.List;

/**
 * A table or view. type is the server's table type, such as "TABLE", "VIEW" or "SYSTEM TABLE".
 */
public final class TableInfo {
    private final String catalog;
    private final String schema;
    private final String tableName;
    private final String type;
    private final String remarks;

    TableInfo(String catalog, String schema, String tableName, String type, List<String> properties, String remarks,
            boolean hidden, Object columns) {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.type = type;
        this.remarks = remarks;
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

    public String getType() {
        return type;
    }

    public String getRemarks() {
        return remarks;
    }
}
