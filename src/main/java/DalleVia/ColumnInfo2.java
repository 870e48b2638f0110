package DalleVia;

import java.util.List;

/**
 * One column: of a table, as the metadata procedures describe it, or of a result, as
 * ColumnDescriptorBuilder describes it (ColumnMetadata). Lengths, precision and scale follow
 * SqlTypeInfo. properties is a flat list of name and value pairs, such as "IsUnsigned", "true".
 */
public class ColumnInfo2 extends RalmeRa.JdbcColumn {
    private final int ordinal;
    private final String catalog;
    private final String schema;
    private final String table;
    private final String source;
    private final String name;
    private final String label;
    private final String baseColumn;
    private final int type;
    private final int length;
    private final int precision;
    private final int scale;
    private final boolean nullable;
    private final boolean readOnly;
    private final boolean key;
    private final boolean autoIncrement;
    private final String description;
    private final List<String> properties;

    /**
     * A table column. ordinal is 0-based; typeCode is not used. generated, keyReadOnly and hidden
     * are not reported.
     */
    ColumnInfo2(int ordinal, String catalog, String schema, String table, String name, int type, int typeCode,
            int length, int precision, int scale, boolean generated, boolean keyReadOnly, boolean hidden,
            boolean nullable, boolean readOnly, boolean key, boolean autoIncrement, String description,
            String references, List<String> properties) {
        this(ordinal, catalog, schema, table, table, name, name, name, type, length, precision, scale, nullable,
                readOnly, key, autoIncrement, description, properties);
    }

    /**
     * A result column: source is the table it is read from; label, when empty, is the name. The
     * flags are those of a table column.
     */
    ColumnInfo2(int ordinal, String catalog, String schema, String table, String source, String name,
            String label, int type, int typeCode, int length, int precision, int scale, boolean generated,
            boolean keyReadOnly, boolean hidden, boolean nullable, boolean readOnly, boolean key,
            boolean autoIncrement, String description, String references, List<String> properties) {
        this(ordinal, catalog, schema, table, source, name, label, name, type, length, precision, scale, nullable,
                readOnly, key, autoIncrement, description, properties);
    }

    /**
     * A copy of a column with another type and length, and nothing else of it but its names.
     */
    public ColumnInfo2(String source, String table, String baseColumn, String name, String label, int type, int length) {
        this(0, null, null, table, source, name, label, baseColumn, type, length, length, 0, true, false, false,
                false, null, null);
    }

    private ColumnInfo2(int ordinal, String catalog, String schema, String table, String source, String name,
            String label, String baseColumn, int type, int length, int precision, int scale, boolean nullable,
            boolean readOnly, boolean key, boolean autoIncrement, String description, List<String> properties) {
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.source = source;
        this.name = name;
        this.label = label;
        this.baseColumn = baseColumn;
        this.type = type;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.description = description;
        this.properties = properties;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getSource() {
        return source;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getBaseColumn() {
        return baseColumn;
    }

    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The value that follows name in the properties, ignoring case; null when there is none.
     */
    public String getProperty(String name) {
        if (properties != null) {
            for (int i = 0; i + 1 < properties.size(); i += 2) {
                if (StringUtil.equalsIgnoreCase(name, properties.get(i))) {
                    return properties.get(i + 1);
                }
            }
        }
        return null;
    }
}
