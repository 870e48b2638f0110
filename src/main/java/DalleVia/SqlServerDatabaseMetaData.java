/*
 * Answers catalog metadata requests for SQL Server by running the sp_jdbc_* system procedures and
 * turning each result row into the driver's info objects. Most queries follow one pattern: pick
 * the procedure name, prefixed with a bracketed catalog when one is given, bind positional
 * parameters, execute through a QueryExecutor on the inherited protocol and session, read the
 * cursor to the end and close it. The primary-key and index lookups, when given no table name,
 * first list tables through getTables and then query each table in turn. Column and index results
 * are checked against getPrimaryKeys to flag key members. Procedure and function names lose a
 * trailing ;suffix when the session config sets stripProcedureSuffix.
 */
package DalleVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SqlServerDatabaseMetaData extends MetaDataBase {

    public SqlServerDatabaseMetaData(ConnectionContext connectionInfo, Session session, MetaDataOptions connectionSettings) {
        super(connectionInfo, session, connectionSettings);
    }

    /**
     * Returns one ColumnInfo2 per sp_jdbc_columns row. Sizes are adjusted per JDBC type, and the
     * insertable, updateable and required flags are derived from the type name, nullability and
     * default.
     */
    @Override
    ColumnInfo2[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
        // Primary keys are fetched first so each column row can be flagged as a key by its schema,
        // table and name.
        PrimaryKeyInfo[] pkinfo = this.getPrimaryKeys(catalog, schemaPattern, tableNamePattern);
        // Used as a set, with every value null. Keys are nameBuilder names of schema, table and
        // column, so the lookup for each row must build its name from the same three parts in the
        // same order.
        Map<String, Void> pklist = new HashMap<String, Void>();
        for (PrimaryKeyInfo pkif : pkinfo) {
            pklist.put(nameBuilder.build(pkif.getSchema(), pkif.getTableName(), ValueReader.asString(pkif.getColumnName())), null);
        }

        // Without a catalog the procedure runs in the current database. With a catalog it is
        // called as [catalog..sp_jdbc_columns], after escapeBracketed doubles any ] so the name
        // cannot end the bracket early.
        SqlStatement stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_columns @table_qualifier=?, @table_owner=?, @table_name=?, @column_name=?" : String.format("EXEC [%s..sp_jdbc_columns] @table_qualifier=?, @table_owner=?, @table_name=?, @column_name=?", escapeBracketed(catalog)));
        ParameterList params = new ParameterList();

        // Parameters are bound by position in the order of the ? markers. The column-name argument
        // is always null, so no column filter is sent.
        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", schemaPattern));
        params.add(new Parameter("@3", tableNamePattern));
        params.add(new Parameter("@4", null));
        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        List<ColumnInfo2> resultsList = new ArrayList<ColumnInfo2>();
        ResultCursor results = executor.execute();

        while (results.next()) {
            String TABLE_CAT = ValueReader.asString(results.getValue("TABLE_CAT"));
            String TABLE_SCHEM = ValueReader.asString(results.getValue("TABLE_SCHEM"));
            String TABLE_NAME = ValueReader.asString(results.getValue("TABLE_NAME"));
            String COLUMN_NAME = ValueReader.asString(results.getValue("COLUMN_NAME"));
            String ORDINAL_POSITION = ValueReader.asString(results.getValue("ORDINAL_POSITION"));
            // An unparsable position falls back to 0, and the stored index is ord - 1. So
            // ORDINAL_POSITION 1 becomes index 0, and a missing value becomes -1.
            int ord = StringUtil.parseIntOr(ORDINAL_POSITION, 0);
            String IS_NULLABLE = ValueReader.asString(results.getValue("IS_NULLABLE"));
            // Only YES, in any case, counts as nullable; NO, null or any other text means not
            // nullable.
            boolean isnullable = StringUtil.equalsIgnoreCase("YES", IS_NULLABLE);
            String TYPE_NAME = ValueReader.asString(results.getValue("TYPE_NAME"));
            // The option list is flat name/value pairs. ProviderType and SystemDataType both carry
            // the raw TYPE_NAME.
            List<String> optionsList = new ArrayList<String>();
            optionsList.add("ProviderType");
            optionsList.add(TYPE_NAME);
            optionsList.add("SystemDataType");
            optionsList.add(TYPE_NAME);
            // A type name containing identity, such as int identity, marks the column as identity
            // and so excludes it from inserts below.
            boolean isidentity = StringUtil.containsIgnoreCase(TYPE_NAME, "identity", true);
            boolean isUniqueIdentifier = StringUtil.equalsIgnoreCase("UniqueIdentifier", TYPE_NAME);
            String DATA_TYPE = ValueReader.asString(results.getValue("DATA_TYPE"));
            // -99 is the fallback when DATA_TYPE is missing or not a number. The code is then
            // passed through normalizeType before any switch or lookup uses it.
            int dt = StringUtil.parseIntOr(DATA_TYPE, -99);
            dt = ValueReader.normalizeType(dt);

            String COLUMN_SIZE = ValueReader.asString(results.getValue("COLUMN_SIZE"));
            // Column size falls back to the default size of the normalized type. Precision and
            // length start equal and are narrowed by the switch below.
            int prec = StringUtil.parseIntOr(COLUMN_SIZE, TypeSizes.defaultSize(dt));
            int length = prec;
            String DECIMAL_DIGITS = ValueReader.asString(results.getValue("DECIMAL_DIGITS"));
            int scale = StringUtil.parseIntOr(DECIMAL_DIGITS, 0);
            // Reset the size attributes that do not apply to the JDBC type code
            switch (dt) {
                // Integer, floating and boolean types drop both precision and length to -1 and
                // keep only scale.
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.DOUBLE:
                case Types.BOOLEAN:
                    prec = -1;
                    length = -1;
                    break;
                // For NUMERIC, DECIMAL, TIME and TIMESTAMP only precision is dropped. For example,
                // a DECIMAL row with COLUMN_SIZE 10 and DECIMAL_DIGITS 2 reaches lookup as prec
                // -1, length 10, scale 2. Types not listed, such as character types, keep all
                // three values.
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.TIME:
                case Types.TIMESTAMP:
                    prec = -1;
                    break;
                // DATE keeps only length; precision and scale become -1.
                case Types.DATE:
                    prec = -1;
                    scale = -1;
                    break;
            }

            // The ColumnInfo2 receives the registry's typeCode, precision, length and scale, not
            // the raw values above.
            SqlTypeInfo typeInfo = TypeRegistry.getInstance().lookup(dt, prec, length, scale);
            boolean isKey = pklist.containsKey(nameBuilder.build(TABLE_SCHEM, TABLE_NAME, COLUMN_NAME));
            String COLUMN_DEF = ValueReader.asString(results.getValue("COLUMN_DEF"));
            // timestamp and rowversion columns are excluded from inserts in the same way as
            // identity and uniqueidentifier columns.
            boolean isTimestamp = StringUtil.equalsIgnoreCase("timestamp", TYPE_NAME) || StringUtil.equalsIgnoreCase("rowversion", TYPE_NAME);
            boolean isinsert = !isUniqueIdentifier && !isidentity && !isTimestamp;
            // A column is required when it is insertable, not nullable and has no default. For
            // example, an int NOT NULL column with no COLUMN_DEF is required, but the same column
            // with a default is not.
            boolean isrequired = isinsert && !isnullable && StringUtil.isEmpty(COLUMN_DEF);
            optionsList.add("IsInsertable");
            optionsList.add(isinsert ? "true" : "false");
            // IsUpdateable reuses isinsert, so the two options always agree.
            optionsList.add("IsUpdateable");
            optionsList.add(isinsert ? "true" : "false");
            optionsList.add("IsRequired");
            optionsList.add(isrequired ? "true" : "false");
            resultsList.add(new ColumnInfo2(ord - 1, TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, typeInfo.typeCode, 0, typeInfo.precision, typeInfo.length, typeInfo.scale, false, false, false, isnullable, isUniqueIdentifier, isKey, isidentity, null, null, optionsList));
        }
        results.close();
        return resultsList.toArray(new ColumnInfo2[0]);
    }

    @Override
    IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception {
        List<IndexInfoRow> lst = new ArrayList<IndexInfoRow>();
        if (StringUtil.isEmpty(table)) {
            TableInfo[] tables = this.getTables(catalog, schema, null, null);
            for (TableInfo tbl : tables) {
                lst.addAll(this.getIndexList(catalog, schema, tbl.getTableName()));
            }
        } else {
            lst = this.getIndexList(catalog, schema, table);
        }
        // An empty result returns before the primary-key query runs.
        if (lst.size() == 0) return new IndexInfo[0];
        // The table argument is passed on unchanged, so with no table getPrimaryKeys also walks
        // every table.
        PrimaryKeyInfo[] pkinfo = getPrimaryKeys(catalog, schema, table);
        // Keyed by primary-key constraint name, so an index is flagged primary when its name
        // equals a key's PK name.
        Map<String, Void> pklist = new HashMap<String, Void>();
        for (PrimaryKeyInfo pkif : pkinfo) {
            pklist.put(ValueReader.asString(pkif.getPkName()), null);
        }
        IndexInfo[] result = new IndexInfo[lst.size()];
        for (int i = 0; i < result.length; i++) {
            IndexInfoRow indexInfoRow = lst.get(i);
            // Options are name/value pairs. IndexName is added only when present; IndexType is
            // always added.
            List<String> options = new ArrayList<String>();
            if (indexInfoRow.indexName != null) {
                options.add("IndexName");
                options.add(indexInfoRow.indexName);
            }
            options.add("IndexType");
            options.add(indexInfoRow.type);
            // Unique means NON_UNIQUE equals FALSE in any case. Unparsable type and ordinal
            // strings become 0.
            result[i] = new IndexInfo(indexInfoRow.tableCat, indexInfoRow.tableSchem, indexInfoRow.tableName, indexInfoRow.indexName, indexInfoRow.columnName, StringUtil.equalsIgnoreCase("FALSE", indexInfoRow.nonUnique), indexInfoRow.indexName != null && pklist.containsKey(indexInfoRow.indexName), StringUtil.parseIntOr(indexInfoRow.type, 0), indexInfoRow.ascOrDesc, StringUtil.parseIntOr(indexInfoRow.ordinalPosition, 0), options);
        }
        return result;
    }

    @Override
    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        if (!StringUtil.isEmpty(table)) {
            return getPrimaryKeyList(catalog, schema, table).toArray(new PrimaryKeyInfo[0]);
        }
        TableInfo[] allTables = this.getTables(catalog, schema, null, null);
        List<PrimaryKeyInfo> finalPks = new ArrayList<PrimaryKeyInfo>();
        for (TableInfo tableInfo : allTables) {
            finalPks.addAll(getPrimaryKeyList(catalog, schema, tableInfo.getTableName()));
        }
        return finalPks.toArray(new PrimaryKeyInfo[0]);
    }

    @Override
    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
        SqlStatement stmt;

        if (direction == 1) {
            stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_importkey @table_qualifier=?, @table_owner=?, @table_name=?" : String.format("EXEC [%s..sp_jdbc_importkey] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed(catalog)));
        } else {
            stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_exportkey @table_qualifier=?, @table_owner=?, @table_name=?" : String.format("EXEC [%s..sp_jdbc_exportkey] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed(catalog)));
        }

        ParameterList params = new ParameterList();
        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", schema));
        params.add(new Parameter("@3", table));
        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        ResultCursor cursor = null;
        List<ForeignKeyInfo> resultsList = new ArrayList<ForeignKeyInfo>();
        // The finally block closes the cursor even when reading a row throws. The cursor stays
        // null when execute itself fails, so the null check is needed.
        try {
            cursor = executor.execute();
            while (cursor.next()) {
                ForeignKeyRow row = ForeignKeyRow.fromResult(cursor);
                // An unparsable key sequence is stored as 0.
                int keySeq = StringUtil.parseIntOr(row.keySeq, 0);
                resultsList.add(new ForeignKeyInfo(row.fkName, row.pkTableCat, row.pkTableSchem, row.pkTableName, row.pkColumnName, row.fkTableCat, row.fkTableSchem, row.fkTableName, row.fkColumnName, row.pkName, row.deferrability, keySeq, null));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultsList.toArray(new ForeignKeyInfo[0]);
    }

    @Override
    ProcedureInfo[] getProcedures(String catalog, String schemaPattern) throws Exception {
        return this.getStoredProcedures(catalog, schemaPattern, false);
    }

    @Override
    ProcedureColumnInfo[] getProcedureColumns(String catalog, String schemaPattern, String procedureName) throws Exception {
        SqlStatement stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_getprocedurecolumns @sp_qualifier=?, @sp_owner=?, @sp_name=?, @version=?" : String.format("EXEC [%s..sp_jdbc_getprocedurecolumns] @sp_qualifier=?, @sp_owner=?, @sp_name=?, @version=?", escapeBracketed(catalog)));
        ParameterList params = new ParameterList();
        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", schemaPattern));
        params.add(new Parameter("@3", procedureName));
        // Passes 1 as the version argument with type code Types.INTEGER.
        params.add(new Parameter("@4", Types.INTEGER, 1));
        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        ResultCursor cursor = executor.execute();
        List<ProcedureColumnInfo> lst = new ArrayList<ProcedureColumnInfo>();
        // i counts the rows read, so each entry's index is i - 1; the third row gets 2.
        int i = 0;
        while (cursor.next()) {
            i++;
            String PROCEDURE_CAT = ValueReader.asString(cursor.getValue("PROCEDURE_CAT"));
            String PROCEDURE_SCHEM = ValueReader.asString(cursor.getValue("PROCEDURE_SCHEM"));
            String PROCEDURE_NAME = ValueReader.asString(cursor.getValue("PROCEDURE_NAME"));
            // With stripProcedureSuffix set, the text from the last ; onward is cut, so myproc;1
            // becomes myproc. A ; at position 0 is kept because lastIndexOf must be above 0.
            if (this.session.getConfig().stripProcedureSuffix && PROCEDURE_NAME.lastIndexOf(";") > 0) {
                PROCEDURE_NAME = PROCEDURE_NAME.substring(0, PROCEDURE_NAME.lastIndexOf(";"));
            }
            String COLUMN_TYPE = ValueReader.asString(cursor.getValue("COLUMN_TYPE"));
            // -99 marks an unparsable COLUMN_TYPE, matching the DATA_TYPE fallback below.
            int clt = StringUtil.parseIntOr(COLUMN_TYPE, -99);
            String COLUMN_NAME = ValueReader.asString(cursor.getValue("COLUMN_NAME"));
            String TYPE_NAME = ValueReader.asString(cursor.getValue("TYPE_NAME"));
            String DATA_TYPE = ValueReader.asString(cursor.getValue("DATA_TYPE"));
            int dt = StringUtil.parseIntOr(DATA_TYPE, -99);
            dt = ValueReader.normalizeType(dt);
            String LENGTH = ValueReader.asString(cursor.getValue("LENGTH"));
            // Length falls back to the default size of the normalized type, while precision and
            // scale fall back to 0.
            int length = StringUtil.parseIntOr(LENGTH, TypeSizes.defaultSize(dt));
            String PRECISION = ValueReader.asString(cursor.getValue("PRECISION"));
            int precision = StringUtil.parseIntOr(PRECISION, 0);
            String SCALE = ValueReader.asString(cursor.getValue("SCALE"));
            int scale = StringUtil.parseIntOr(SCALE, 0);
            String IS_NULLABLE = ValueReader.asString(cursor.getValue("IS_NULLABLE"));
            // The flag is true when IS_NULLABLE is "NO", so the value passed as !required is the
            // nullable one.
            boolean required = StringUtil.equalsIgnoreCase("NO", IS_NULLABLE);
            // The entry's key joins catalog, schema, procedure and column names through
            // nameBuilder.
            lst.add(new ProcedureColumnInfo(i - 1, MetaDataBase.nameBuilder.build(PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, COLUMN_NAME), PROCEDURE_CAT, PROCEDURE_SCHEM, PROCEDURE_NAME, COLUMN_NAME, clt, dt, length, precision, scale, !required, required, TYPE_NAME, null, null));
        }
        cursor.close();
        return lst.toArray(new ProcedureColumnInfo[0]);
    }

    @Override
    TableInfo[] getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws Exception {
        SqlStatement stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_tables @table_qualifier=?, @table_owner=?, @table_name=?, @table_type=?" : String.format("EXEC [%s..sp_jdbc_tables] @table_qualifier=?, @table_owner=?, @table_name=?, @table_type=?", escapeBracketed(catalog)));
        ParameterList params = new ParameterList();
        // Each type is wrapped in doubled single quotes and the types are joined by commas, so
        // {TABLE, VIEW} gives ''TABLE'',''VIEW''. A null or empty array leaves @table_type null.
        String typelist = null;
        if (types != null && types.length != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < types.length; i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("''").append(types[i]).append("''");
            }
            typelist = sb.toString();
        }
        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", schemaPattern));
        params.add(new Parameter("@3", tableNamePattern));
        params.add(new Parameter("@4", typelist));
        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        List<TableInfo> resultsList = new ArrayList<TableInfo>();
        ResultCursor cursor = executor.execute();

        while (cursor.next()) {
            // Columns 0 to 4 are read by position, not by name, so this depends on the procedure's
            // column order.
            resultsList.add(new TableInfo(ValueReader.asString(cursor.getValue(0)), ValueReader.asString(cursor.getValue(1)), ValueReader.asString(cursor.getValue(2)), ValueReader.asString(cursor.getValue(3)), null, ValueReader.asString(cursor.getValue(4)), false, null));
        }
        cursor.close();
        return resultsList.toArray(new TableInfo[0]);
    }

    @Override
    SchemaInfo[] getSchemas(String catalog) throws Exception {
        SqlStatement stmt = SqlStatement.of("EXEC sp_jdbc_getschemas @sp_qualifier=?, @sp_owner=?");
        ParameterList params = new ParameterList();

        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", null));
        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        List<SchemaInfo> resultsList = new ArrayList<SchemaInfo>();
        ResultCursor cursor = executor.execute();

        while (cursor.next()) {
            // The SchemaInfo receives result column 1 first and column 0 second.
            resultsList.add(new SchemaInfo(ValueReader.asString(cursor.getValue(1)), ValueReader.asString(cursor.getValue(0)), null));
        }

        cursor.close();
        return resultsList.toArray(new SchemaInfo[0]);
    }

    @Override
    CatalogInfo[] getCatalogs() throws Exception {
        QueryExecutor executor = new QueryExecutor(protocol, session, "EXEC sp_jdbc_getcatalogs");
        List<String> resultsList = new ArrayList<String>();
        ResultCursor cursor = executor.execute();

        while (cursor.next()) {
            resultsList.add(ValueReader.asString(cursor.getValue(0)));
        }
        cursor.close();
        return CatalogInfo.fromNames(resultsList.toArray(new String[0]));
    }

    @Override
    ProcedureInfo[] getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws Exception {
        return this.getStoredProcedures(catalog, schemaPattern, true);
    }

    @Override
    ProcedureColumnInfo[] getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern) throws Exception {
        SqlStatement stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_getfunctioncolumns @fn_qualifier=?, @fn_owner=?, @fn_name=?, @column_name=?" : String.format("EXEC [%s..sp_jdbc_getfunctioncolumns] @fn_qualifier=?, @fn_owner=?, @fn_name=?, @column_name=?", escapeBracketed(catalog)));
        ParameterList params = new ParameterList();
        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", schemaPattern));
        params.add(new Parameter("@3", functionNamePattern));
        // The column-name argument is always null.
        params.add(new Parameter("@4", null));
        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        ResultCursor cursor = null;
        List<ProcedureColumnInfo> lst = new ArrayList<ProcedureColumnInfo>();
        int i = 0;
        try {
            cursor = executor.execute();
            while (cursor.next()) {
                i++;
                String FUNCTION_CAT = ValueReader.asString(cursor.getValue("FUNCTION_CAT"));
                String FUNCTION_SCHEM = ValueReader.asString(cursor.getValue("FUNCTION_SCHEM"));
                String FUNCTION_NAME = ValueReader.asString(cursor.getValue("FUNCTION_NAME"));
                if (this.session.getConfig().stripProcedureSuffix && FUNCTION_NAME.lastIndexOf(";") > 0) {
                    FUNCTION_NAME = FUNCTION_NAME.substring(0, FUNCTION_NAME.lastIndexOf(";"));
                }
                String COLUMN_TYPE = ValueReader.asString(cursor.getValue("COLUMN_TYPE"));
                int clt = StringUtil.parseIntOr(COLUMN_TYPE, -99);
                String COLUMN_NAME = ValueReader.asString(cursor.getValue("COLUMN_NAME"));
                String TYPE_NAME = ValueReader.asString(cursor.getValue("TYPE_NAME"));
                String DATA_TYPE = ValueReader.asString(cursor.getValue("DATA_TYPE"));
                int dt = StringUtil.parseIntOr(DATA_TYPE, -99);
                dt = ValueReader.normalizeType(dt);
                String LENGTH = ValueReader.asString(cursor.getValue("LENGTH"));
                int length = StringUtil.parseIntOr(LENGTH, TypeSizes.defaultSize(dt));
                String PRECISION = ValueReader.asString(cursor.getValue("PRECISION"));
                int precision = StringUtil.parseIntOr(PRECISION, 0);
                String SCALE = ValueReader.asString(cursor.getValue("SCALE"));
                int scale = StringUtil.parseIntOr(SCALE, 0);
                String IS_NULLABLE = ValueReader.asString(cursor.getValue("IS_NULLABLE"));
                boolean required = StringUtil.equalsIgnoreCase("NO", IS_NULLABLE);
                lst.add(new ProcedureColumnInfo(i - 1, MetaDataBase.nameBuilder.build(FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, COLUMN_NAME), FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, COLUMN_NAME, clt, dt, length, precision, scale, !required, required, TYPE_NAME, null, null));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lst.toArray(new ProcedureColumnInfo[0]);
    }

    private ProcedureInfo[] getStoredProcedures(String catalog, String schemaPattern, boolean isFunction) throws Exception {
        SqlStatement stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_stored_procedures @sp_qualifier=?, @sp_owner=?, @sp_name=?, @version=?, @functions=?" : String.format("EXEC [%s..sp_jdbc_stored_procedures] @sp_qualifier=?, @sp_owner=?, @sp_name=?, @version=?, @functions=?", escapeBracketed(catalog)));
        ParameterList params = new ParameterList();
        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", schemaPattern));
        params.add(new Parameter("@3", null));
        if (isFunction) {
            params.add(new Parameter("@4", null));
            params.add(new Parameter("@5", Types.INTEGER, 1));
        } else {
            params.add(new Parameter("@4", null));
            params.add(new Parameter("@5", Types.INTEGER, 0));
        }
        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        List<ProcedureInfo> resultsList = new ArrayList<ProcedureInfo>();
        ResultCursor cursor = null;
        try {
            cursor = executor.execute();
            while (cursor.next()) {
                // Column 2 holds the name and is trimmed as in getProcedureColumns. Columns 0, 1
                // and 4 fill the remaining ProcedureInfo fields.
                String procedureName = ValueReader.asString(cursor.getValue(2));
                if (this.session.getConfig().stripProcedureSuffix && procedureName.lastIndexOf(";") > 0) {
                    procedureName = procedureName.substring(0, procedureName.lastIndexOf(";"));
                }
                resultsList.add(new ProcedureInfo(ValueReader.asString(cursor.getValue(0)), ValueReader.asString(cursor.getValue(1)), procedureName, ValueReader.asString(cursor.getValue(4)), null, null));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultsList.toArray(new ProcedureInfo[0]);
    }

    /**
     * Maps each sp_jdbc_primarykey row by position. Column 4 must be a Short and columns 5, 0, 1,
     * 2 and 3 must be Strings, or the casts throw ClassCastException.
     */
    private ArrayList<PrimaryKeyInfo> getPrimaryKeyList(String catalog, String schema, String table) throws Exception {
        SqlStatement stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_primarykey @table_qualifier=?, @table_owner=?, @table_name=?" : String.format("EXEC [%s..sp_jdbc_primarykey] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed(catalog)));
        ParameterList params = new ParameterList();

        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", schema));
        params.add(new Parameter("@3", table));
        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        ArrayList<PrimaryKeyInfo> resultsList = new ArrayList<PrimaryKeyInfo>();
        ResultCursor cursor = null;
        try {
            cursor = executor.execute();
            while (cursor.next()) {
                resultsList.add(new PrimaryKeyInfo(((Short) cursor.getValue(4)).shortValue(), (String) cursor.getValue(5), (String) cursor.getValue(0), (String) cursor.getValue(1), (String) cursor.getValue(2), (String) cursor.getValue(3), null));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultsList;
    }

    private ArrayList<IndexInfoRow> getIndexList(String catalog, String schema, String table) throws Exception {

        ArrayList<IndexInfoRow> list = new ArrayList<IndexInfoRow>();
        // @unique and @approximate are both bound to null.
        SqlStatement stmt = SqlStatement.of(StringUtil.isEmpty(catalog) ? "EXEC sp_jdbc_getindexinfo @table_qualifier=?, @table_owner=?, @table_name=?, @unique=?, @approximate=?" : String.format("EXEC [%s..sp_jdbc_getindexinfo] @table_qualifier=?, @table_owner=?, @table_name=?, @unique=?, @approximate=?", escapeBracketed(catalog)));
        ParameterList params = new ParameterList();
        params.add(new Parameter("@1", catalog));
        params.add(new Parameter("@2", schema));
        params.add(new Parameter("@3", table));
        params.add(new Parameter("@4", null));
        params.add(new Parameter("@5", null));

        QueryExecutor executor = new QueryExecutor(protocol, session, ValueReader.bindParameters(stmt, params));
        ResultCursor cursor = executor.execute();

        while (cursor.next()) {
            IndexInfoRow row = IndexInfoRow.fromResult(cursor);
            // Rows with a null or empty index name are dropped here, so getIndexInfo only sees
            // named indexes.
            if (!StringUtil.isEmpty(row.indexName)) {
                list.add(row);
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Doubles each ], so a]b becomes a]]b. Callers use it only when StringUtil.isEmpty(catalog) is
     * false.
     */
    private static String escapeBracketed(String name) {
        return name.replace("]", "]]");
    }
}
