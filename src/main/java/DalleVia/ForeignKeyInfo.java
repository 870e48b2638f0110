/*
 * Holds one foreign key column pairing as getForeignKeys returns it, with no logic. Every field is
 * final and set once in the constructor, and each getter returns its field as given, so null text
 * from the server stays null.
 */
package DalleVia;

/**
 * One column of a foreign key: the primary key column it refers to and the foreign key column
 * that refers; keySeq counts from 1.
 */
public final class ForeignKeyInfo {
    private final String fkName;
    private final String pkCatalog;
    private final String pkSchema;
    private final String pkTableName;
    private final String pkColumnName;
    private final String fkCatalog;
    private final String fkSchema;
    private final String fkTableName;
    private final String fkColumnName;
    private final String pkName;
    /**
     * Kept as the server's text; nothing here turns it into an int code.
     */
    private final String deferrability;
    /**
     * Position of this column within a multi-column key: a key over two columns gives two objects,
     * with keySeq 1 and 2.
     */
    private final int keySeq;

    /**
     * The argument order differs from the natural grouping: the key name first, then the four
     * primary key parts, then the four foreign key parts, then the primary key name. Swapping two
     * adjacent String arguments compiles silently, so keep the order when calling.
     */
    ForeignKeyInfo(String fkName, String pkCatalog, String pkSchema, String pkTableName, String pkColumnName,
            String fkCatalog, String fkSchema, String fkTableName, String fkColumnName, String pkName,
            String deferrability, int keySeq, Object properties) {
        this.fkName = fkName;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTableName = pkTableName;
        this.pkColumnName = pkColumnName;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTableName = fkTableName;
        this.fkColumnName = fkColumnName;
        this.pkName = pkName;
        this.deferrability = deferrability;
        this.keySeq = keySeq;
    }

    public String getFkName() {
        return fkName;
    }

    public String getPkCatalog() {
        return pkCatalog;
    }

    public String getPkSchema() {
        return pkSchema;
    }

    public String getPkTableName() {
        return pkTableName;
    }

    public String getPkColumnName() {
        return pkColumnName;
    }

    public String getFkCatalog() {
        return fkCatalog;
    }

    public String getFkSchema() {
        return fkSchema;
    }

    public String getFkTableName() {
        return fkTableName;
    }

    public String getFkColumnName() {
        return fkColumnName;
    }

    public String getPkName() {
        return pkName;
    }

    /**
     * The DEFERRABILITY the server gave, as text (a DatabaseMetaData.importedKey* code).
     */
    public String getDeferrability() {
        return deferrability;
    }

    public int getKeySeq() {
        return keySeq;
    }
}
