package DalleVia;

import java.util.List;

/**
 * A stored procedure or function. type is the procedure type the server gave, as text (a
 * DatabaseMetaData.procedure* or function* code).
 */
public final class ProcedureInfo {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final String remarks;

    ProcedureInfo(String catalog, String schema, String name, String type, String remarks, List<String> properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.remarks = remarks;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getRemarks() {
        return remarks;
    }
}
