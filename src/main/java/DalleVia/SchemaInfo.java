/*
 * Holds a catalog name and a schema name, set once through the package-private constructor and
 * read back through two getters.
 */
package DalleVia;

/**
 * A schema (owner) in a catalog.
 */
public final class SchemaInfo {
    private final String catalog;
    private final String schema;

    SchemaInfo(String catalog, String schema, Object properties) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }
}
