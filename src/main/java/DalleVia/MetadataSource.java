/*
 * Declares the catalog operations that a concrete source implements: privilege checks and grants,
 * existence checks, listing, deletion, table lookup and resolution, and an open check.
 */
package DalleVia;

/**
 * Provides access to the database catalog.
 */
abstract class MetadataSource
{
    public abstract boolean hasPrivilege(String name, Privilege privilege) throws Exception;

    public abstract boolean grantPrivilege(String name, Privilege privilege) throws Exception;

    public abstract boolean exists(String name) throws Exception;

    public abstract String[] list(String name) throws Exception;

    public abstract void delete(String name);

    public abstract ColumnInfo2[] findTables(String catalog, String schema,
            String table) throws Exception;

    public abstract TableRef resolveTable(TableRef table, boolean required) throws Exception;

    public abstract boolean isOpen();
}
