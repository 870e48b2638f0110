package DalleVia;

import java.util.List;

/**
 * A result column as ColumnDescriptorBuilder builds it: a ColumnInfo2.
 */
final class ColumnMetadata extends ColumnInfo2 {
    ColumnMetadata(int ordinal, String catalog, String schema, String table, String source, String name,
            String label, int type, int typeCode, int length, int precision, int scale, boolean generated,
            boolean keyReadOnly, boolean hidden, boolean nullable, boolean readOnly, boolean key,
            boolean autoIncrement, String description, String references, List<String> properties) {
        super(ordinal, catalog, schema, table, source, name, label, type, typeCode, length, precision, scale,
                generated, keyReadOnly, hidden, nullable, readOnly, key, autoIncrement, description, references,
                properties);
    }
}
