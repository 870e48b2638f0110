/*
 * Copies the named columns of one cursor row into text fields, each read by column name through
 * ValueReader.asString with no parsing or checking. keySeq and deferrability stay text here,
 * although ForeignKeyInfo keeps keySeq as an int. fromResult gives the same as read.
 */
package DalleVia;

/**
 * One row of sp_jdbc_importkey or sp_jdbc_exportkey, each value as text.
 */
final class ForeignKeyRow {
    String pkTableCat;
    String pkTableSchem;
    String pkTableName;
    String pkColumnName;
    String fkTableCat;
    String fkTableSchem;
    String fkTableName;
    String fkColumnName;
    String keySeq;
    String fkName;
    String pkName;
    String deferrability;

    /**
     * Reads the cursor's current row only and never moves the cursor, so the caller advances it
     * before each call; a missing column fails in rs.get, not here.
     */
    static ForeignKeyRow read(ResultCursor rs) throws Exception {
        ForeignKeyRow row = new ForeignKeyRow();
        row.pkTableCat = ValueReader.asString(rs.get("PKTABLE_CAT"));
        row.pkTableSchem = ValueReader.asString(rs.get("PKTABLE_SCHEM"));
        row.pkTableName = ValueReader.asString(rs.get("PKTABLE_NAME"));
        row.pkColumnName = ValueReader.asString(rs.get("PKCOLUMN_NAME"));
        row.fkTableCat = ValueReader.asString(rs.get("FKTABLE_CAT"));
        row.fkTableSchem = ValueReader.asString(rs.get("FKTABLE_SCHEM"));
        row.fkTableName = ValueReader.asString(rs.get("FKTABLE_NAME"));
        row.fkColumnName = ValueReader.asString(rs.get("FKCOLUMN_NAME"));
        // KEY_SEQ is left as text, for example "2" for the second column of a key.
        row.keySeq = ValueReader.asString(rs.get("KEY_SEQ"));
        row.fkName = ValueReader.asString(rs.get("FK_NAME"));
        row.pkName = ValueReader.asString(rs.get("PK_NAME"));
        row.deferrability = ValueReader.asString(rs.get("DEFERRABILITY"));
        return row;
    }

    static ForeignKeyRow fromResult(ResultCursor rs) throws Exception {
        return read(rs);
    }
}
