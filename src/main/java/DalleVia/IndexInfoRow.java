/*
 * Copies one cursor row of index metadata into text fields by column name, through
 * ValueReader.asString, with no parsing. fromResult gives the same as read.
 */
package DalleVia;

/**
 * One row of sp_jdbc_getindexinfo, each value as text; indexType is also named type.
 */
final class IndexInfoRow {
    String tableCat;
    String tableSchem;
    String tableName;
    /**
     * Text as the server gave it; it is not inverted into a unique flag here.
     */
    String nonUnique;
    String indexName;
    String indexType;
    String type;
    String ordinalPosition;
    String columnName;
    String ascOrDesc;

    /**
     * Reads the current row only and never advances the cursor.
     */
    static IndexInfoRow read(ResultCursor rs) throws Exception {
        IndexInfoRow row = new IndexInfoRow();
        row.tableCat = ValueReader.asString(rs.get("TABLE_CAT"));
        row.tableSchem = ValueReader.asString(rs.get("TABLE_SCHEM"));
        row.tableName = ValueReader.asString(rs.get("TABLE_NAME"));
        row.nonUnique = ValueReader.asString(rs.get("NON_UNIQUE"));
        row.indexName = ValueReader.asString(rs.get("INDEX_NAME"));
        // One read of TYPE fills both fields, so after read they always hold the same text.
        row.indexType = row.type = ValueReader.asString(rs.get("TYPE"));
        row.ordinalPosition = ValueReader.asString(rs.get("ORDINAL_POSITION"));
        row.columnName = ValueReader.asString(rs.get("COLUMN_NAME"));
        row.ascOrDesc = ValueReader.asString(rs.get("ASC_OR_DESC"));
        return row;
    }

    static IndexInfoRow fromResult(ResultCursor rs) throws Exception {
        return read(rs);
    }
}
