/*
 * Answers table, column, index, key, procedure, function, schema and catalog lookups by running
 * the server's sp_jdbc_* stored procedures through QueryExecutor and mapping each result row to
 * the matching info object. Catalog, owner and object name are sent as positional parameters @1,
 * @2 and @3, which ValueReader.bind binds to the statement's ? marks. Several lookups also call
 * the procedure inside the named catalog when one is given, with ] doubled by escapeBracketed.
 * getColumns and getIndexInfo first read sp_jdbc_primarykey into a key set and then flag
 * primary-key columns or indexes against it.
 */
package DalleVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class SybaseMetaData2 extends MetaDataBase
{
    public SybaseMetaData2(ConnectionContext connectionInfo, Session session, MetaDataOptions options)
    {
        super(connectionInfo, session, options);
    }

    @Override
    ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception
    {
        // With no catalog the procedure runs in the current database. Otherwise the whole name is
        // bracket-quoted with the catalog: catalog a]b gives EXEC [a]]b..sp_jdbc_primarykey]. The
        // catalog is still passed as @table_qualifier as well.
        SqlStatement pkSql = StringUtil.isEmpty(catalog) ?
            SqlStatement.create( "EXEC sp_jdbc_primarykey @table_qualifier=?, @table_owner=?, @table_name=?" ):
            SqlStatement.create( StringUtil.format( "EXEC [{0}..sp_jdbc_primarykey] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed( catalog ) ) );

        // @1, @2 and @3 fill the ? marks for qualifier, owner and table, in that order; null
        // values are passed as given.
        ParameterList pkParams = new ParameterList();
        pkParams.add( new Parameter( "@1", catalog ) );
        pkParams.add( new Parameter( "@2", schema ) );
        pkParams.add(  new Parameter( "@3", table ) );

        QueryExecutor exec = new QueryExecutor(connectionHolder, session, ValueReader.bind(pkSql, pkParams));
        ResultCursor rs = exec.execute();
        // Used only as a set of primary key columns, each keyed by its schema, table and name. The
        // values are always null and only containsKey is consulted.
        HashMap<String, Object> pkColumns = new HashMap<String, Object>();
        while( rs.next() )
        {
            String columnName = ValueReader.asString( rs.get( "COLUMN_NAME" ) );
            pkColumns.put( MetaDataBase.KeyBuilder.build( ValueReader.asString( rs.get( "TABLE_SCHEM" ) ), ValueReader.asString( rs.get( "TABLE_NAME" ) ), columnName ) , null );
        }

        // The key set is complete before the column query starts, so every column below is checked
        // against all primary keys.
        rs.close();

        SqlStatement colSql = StringUtil.isEmpty(catalog) ?
            SqlStatement.create( "EXEC sp_jdbc_columns @table_qualifier=?, @table_owner=?, @table_name=?" ):
            SqlStatement.create( StringUtil.format( "EXEC [{0}..sp_jdbc_columns] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed( catalog ) ) );

        ParameterList colParams = new ParameterList();
        colParams.add( new Parameter( "@1", catalog ) );
        colParams.add( new Parameter( "@2", schema ) );
        colParams.add(  new Parameter( "@3", table ) );

        exec = new QueryExecutor(connectionHolder, session, ValueReader.bind(colSql, colParams));

        ArrayList<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
        rs = exec.execute();
        while( rs.next() )
        {
            String  tableCat    = ValueReader.asString( rs.get( "TABLE_CAT" ) ) ;
            String  tableSchem  = ValueReader.asString( rs.get( "TABLE_SCHEM" ) ) ;
            String  tableName   = ValueReader.asString( rs.get( "TABLE_NAME" ) ) ;
            String  colName     = ValueReader.asString( rs.get( "COLUMN_NAME" ) ) ;
            // An unparsable ORDINAL_POSITION becomes 0, which the constructor call below turns
            // into ordinal -1.
            int     colOrdinal  = StringUtil.toInt( ValueReader.asString( rs.get( "ORDINAL_POSITION" ) ) , 0 );
            // Only YES, in any case, makes the column nullable; any other value counts as not
            // nullable.
            boolean isNullable  = StringUtil.equalsIgnoreCase( "YES", ValueReader.asString( rs.get( "IS_NULLABLE" ) ) );
            String colTypeName  = ValueReader.asString( rs.get( "TYPE_NAME" ) );
            // Extended properties are a flat list of alternating name and value entries. The raw
            // type name is stored both as ProviderType and as SystemDataType.
            List<String> extendedProperties = new ArrayList<String>();
            extendedProperties.add( "ProviderType" );
            extendedProperties.add( colTypeName );
            extendedProperties.add( "SystemDataType" );
            extendedProperties.add( colTypeName );
            // Identity is detected only from the text identity inside TYPE_NAME, and a GUID only
            // from a type name of UniqueIdentifier.
            boolean isIdentity = StringUtil.contains( colTypeName, "identity", true );
            boolean isGuid = StringUtil.equalsIgnoreCase( "UniqueIdentifier", colTypeName );
            // An unparsable DATA_TYPE becomes -99 before normalizeType. An unparsable COLUMN_SIZE
            // takes the default length for the normalized type.
            int sqlType = ValueReader.normalizeType( StringUtil.toInt( ValueReader.asString( rs.get( "DATA_TYPE" ) ) , -99 ) );
            int length  = StringUtil.toInt( ValueReader.asString( rs.get( "COLUMN_SIZE" ) ), TypeSizes.defaultLength(sqlType)) ;
            int scale  = StringUtil.toInt( ValueReader.asString( rs.get( "DECIMAL_DIGITS" ) ) , 0 ) ;
            // precision starts as the reported COLUMN_SIZE, because for numeric types that column
            // carries the precision.
            int precision  = length;
            // sizes that do not apply to the type are passed on as -1
            switch( sqlType )
            {
                // Whole-number, floating-point and boolean types drop both length and precision
                // and keep only scale.
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.SMALLINT:
                case Types.FLOAT:
                case Types.DOUBLE:
                case Types.BOOLEAN:
                    length = -1;
                    precision = -1;
                    break;
                // Example: DECIMAL(10,2), reported with COLUMN_SIZE 10 and DECIMAL_DIGITS 2, ends
                // with length -1, precision 10 and scale 2. TIME and TIMESTAMP keep precision and
                // scale in the same way.
                case Types.NUMERIC:
                case Types.DECIMAL:
                case Types.TIME:
                case Types.TIMESTAMP:
                    length = -1;
                    break;
                // DATE keeps only precision; both length and scale become -1.
                case Types.DATE:
                    length = -1;
                    scale = -1;
                    break;
                default:
                    break;
            }

            // The provider's type mapper may change the type and sizes, and only its result goes
            // into ColumnInfo2.
            SqlTypeInfo sqlTypeInfo = provider.getTypeMapper().map(sqlType, length, precision, scale);

            // Matching is exact and case-sensitive against the schema, table and column names
            // collected from sp_jdbc_primarykey.
            boolean isPrimaryKey = pkColumns.containsKey( MetaDataBase.KeyBuilder.build( tableSchem, tableName, colName ) );
            String defaultValue = ValueReader.asString( rs.get( "COLUMN_DEF" ) );
            // timestamp and rowversion are matched by type name in any case. Together with GUID
            // and identity columns, they are reported as neither insertable nor updateable.
            boolean isTimestamp = StringUtil.equalsIgnoreCase( "timestamp", colTypeName ) || StringUtil.equalsIgnoreCase( "rowversion", colTypeName );
            boolean isInsertable = !isGuid && !isIdentity && !isTimestamp;
            // A column is required only when it is insertable, not nullable and has no default.
            // For example, an int NOT NULL column with no COLUMN_DEF is required, while one with
            // default 0 is not.
            boolean isRequired = isInsertable && !isNullable && StringUtil.isEmpty(defaultValue);

            extendedProperties.add( "IsInsertable" );
            extendedProperties.add( isInsertable ? "true" : "false" );
            extendedProperties.add( "IsUpdateable" );
            extendedProperties.add( isInsertable ? "true" : "false" );
            extendedProperties.add( "IsRequired" );
            extendedProperties.add( isRequired ? "true" : "false" );

            // ORDINAL_POSITION is one-based, so subtracting 1 gives a zero-based ordinal.
            ColumnInfo2 colInfo = new ColumnInfo2(
                    colOrdinal - 1, tableCat, tableSchem, tableName, colName,
                    sqlTypeInfo.type,
                    0,
                    sqlTypeInfo.length,
                    sqlTypeInfo.precision,
                    sqlTypeInfo.scale,
                    false,
                    false,
                    false,
                    isNullable,
                    isGuid, isPrimaryKey, isIdentity,
                    null,
                    null,
                    extendedProperties );
            columns.add( colInfo );

        }

        rs.close();

        return columns.toArray( new ColumnInfo2[0] );
    }

    @Override
    IndexInfo[] getIndexInfo(String catalog, String schema, String table) throws Exception
    {

        SqlStatement indexSql = StringUtil.isEmpty(catalog) ?
            SqlStatement.create( "EXEC sp_jdbc_getindexinfo @table_qualifier=?, @table_owner=?, @table_name=?, @unique=?, @approximate=?" ) :
            SqlStatement.create( StringUtil.format( "EXEC [{0}..sp_jdbc_getindexinfo] @table_qualifier=?, @table_owner=?, @table_name=?, @unique=?, @approximate=?", escapeBracketed( catalog ) ) );

        ParameterList indexParams = new ParameterList();
        indexParams.add( new Parameter( "@1", catalog ) ) ;
        indexParams.add( new Parameter( "@2", schema ) ) ;
        indexParams.add( new Parameter( "@3", table ) ) ;
        // @unique and @approximate are bound to null rather than to a chosen value.
        indexParams.add( new Parameter( "@4", null ) ) ;
        indexParams.add( new Parameter( "@5", null ) ) ;

        QueryExecutor exec = new QueryExecutor(connectionHolder, session, ValueReader.bind(indexSql, indexParams));
        ResultCursor rs = exec.execute();
        ArrayList<IndexInfoRow> tmpIndexColumns = new ArrayList<IndexInfoRow>();
        while( rs.next() )
        {
            IndexInfoRow ii = IndexInfoRow.read(rs);
            // Rows without an index name are dropped, so the array built below has one entry per
            // named index row, in server order.
            if( !StringUtil.isEmpty( ii.indexName ) )
            {
                tmpIndexColumns.add( ii );
            }
        }

        rs.close();


        SqlStatement pkSql = StringUtil.isEmpty(catalog) ?
            SqlStatement.create( "EXEC sp_jdbc_primarykey @table_qualifier=?, @table_owner=?, @table_name=?" ) :
            SqlStatement.create( StringUtil.format( "EXEC [{0}..sp_jdbc_primarykey] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed( catalog ) ) );

        ParameterList pkParams = new ParameterList();
        pkParams.add( new Parameter("@1", catalog ) ) ;
        pkParams.add( new Parameter("@2", schema ) ) ;
        pkParams.add( new Parameter( "@3", table ) ) ;

        exec = new QueryExecutor(connectionHolder, session, ValueReader.bind(pkSql, pkParams));

        rs = exec.execute();
        HashMap<String, Object> pkColumns = new HashMap<String, Object>();
        while( rs.next() )
        {
            // Unlike in getColumns, this set holds PK_NAME constraint names rather than column
            // keys. Concatenating with an empty string turns a null name into the text null.
            pkColumns.put( rs.get( "PK_NAME" ) + "", null );
        }

        rs.close();

        IndexInfo[] indices = new IndexInfo[tmpIndexColumns.size()];

        for( int i = 0; i < indices.length; i++ )
        {

            IndexInfoRow ii = tmpIndexColumns.get( i );
            List<String> idxInfo = new ArrayList<String>();
            if( ii.indexName != null )
            {
                idxInfo.add( "IndexName" );
                idxInfo.add( ii.indexName );
            }

            idxInfo.add( "IndexType" );
            idxInfo.add( ii.indexType );

            // An index is unique when NON_UNIQUE reads FALSE in any case, and primary when its
            // name equals one of the primary key names. IndexType is kept as text in idxInfo and
            // also parsed to an int, which is 0 when unparsable; the ordinal position also
            // defaults to 0.
            IndexInfo idxInfoToAdd = new IndexInfo(
                ii.tableCat , ii.tableSchem,
                ii.tableName,
                ii.indexName ,
                ii.columnName,
                StringUtil.equalsIgnoreCase( "FALSE", ii.nonUnique),
                (ii.indexName != null) && pkColumns.containsKey( ii.indexName ),
                StringUtil.toInt( ii.indexType , 0 ),
                ii.ascOrDesc,
                StringUtil.toInt( ii.ordinalPosition , 0 ),
                idxInfo);
            indices[i] = idxInfoToAdd;
        }

        return indices;
    }

    @Override
    PrimaryKeyInfo[ ] getPrimaryKeys(String catalog, String schema, String table) throws Exception
    {
        SqlStatement pkSql = StringUtil.isEmpty(catalog) ?
            SqlStatement.create( "EXEC sp_jdbc_primarykey @table_qualifier=?, @table_owner=?, @table_name=?" ) :
            SqlStatement.create( StringUtil.format( "EXEC [{0}..sp_jdbc_primarykey] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed( catalog ) ) );

        ParameterList pkParams = new ParameterList();
        pkParams.add( new Parameter( "@1", catalog ) );
        pkParams.add( new Parameter( "@2", schema ) );
        pkParams.add( new Parameter( "@3", table ) );

        QueryExecutor exec = new QueryExecutor(connectionHolder, session, ValueReader.bind( pkSql, pkParams ));
        List<PrimaryKeyInfo> pks = new ArrayList<PrimaryKeyInfo>();
        ResultCursor rs = null;
        try
        {
            rs = exec.execute();

            while( rs.next() )
            {
                // Columns are read by position and cast. Position 4 must hold a non-null Short,
                // and positions 0 to 3 and 5 must hold Strings or null, otherwise the cast fails.
                // Positions 4 and 5 are passed first, followed by 0 to 3.
                pks.add( new PrimaryKeyInfo( (short)rs.getAt( 4 ),(String)rs.getAt( 5 ), (String)rs.getAt( 0 ), (String)rs.getAt( 1 ), (String)rs.getAt( 2 ), (String)rs.getAt( 3 ), null ) );
            }
        }
        finally
        {
            // The cursor is closed even when reading fails.
            if(rs!=null)
            {
                rs.close();
            }
        }
        return pks.toArray( new PrimaryKeyInfo[0] );
    }

    @Override
    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int foreign) throws Exception
    {
        // foreign == 1 -> importedKeys
        // otherwise    -> exportedKeys
        SqlStatement fkSql = foreign == 1 ?
            ( StringUtil.isEmpty(catalog) ?
                SqlStatement.create( "EXEC sp_jdbc_importkey @table_qualifier=?, @table_owner=?, @table_name=?" ) :
                SqlStatement.create( StringUtil.format( "EXEC [{0}..sp_jdbc_importkey] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed( catalog ) ) )):

            ( StringUtil.isEmpty(catalog) ?
                SqlStatement.create( "EXEC sp_jdbc_exportkey @table_qualifier=?, @table_owner=?, @table_name=?" ) :
                SqlStatement.create( StringUtil.format( "EXEC [{0}..sp_jdbc_exportkey] @table_qualifier=?, @table_owner=?, @table_name=?", escapeBracketed( catalog ) ) ) );

        ParameterList fkParams = new ParameterList();
        fkParams.add( new Parameter( "@1", catalog ) );
        fkParams.add( new Parameter( "@2", schema ) );
        fkParams.add( new Parameter( "@3", table ) );

        // fkSql already names either the import or the export procedure; both take the same three
        // parameters.
        QueryExecutor exec = new QueryExecutor( connectionHolder, session, ValueReader.bind( fkSql, fkParams ) );
        ResultCursor rs = null;
        List<ForeignKeyInfo> fks = new ArrayList<ForeignKeyInfo>();
        try
        {
            rs = exec.execute();
            while( rs.next() )
            {
                // KEY_SEQ is parsed to an int, with 0 for an unparsable value; the other fields
                // pass straight through from ForeignKeyRow.
                ForeignKeyRow fkRow = ForeignKeyRow.read( rs );
                fks.add( new ForeignKeyInfo(
                        fkRow.fkName,
                        fkRow.pkTableCat,
                        fkRow.pkTableSchem,
                        fkRow.pkTableName,
                        fkRow.pkColumnName,
                        fkRow.fkTableCat,
                        fkRow.fkTableSchem,
                        fkRow.fkTableName,
                        fkRow.fkColumnName,
                        fkRow.pkName,
                        fkRow.deferrability,
                        StringUtil.toInt( fkRow.keySeq, 0 ) ,
                        null
                ) );

            }
        }
        finally
        {
            if(rs!=null)
            {
                rs.close();
            }
        }

        return fks.toArray( new ForeignKeyInfo[0] );
    }

    @Override
    ProcedureInfo[] getProcedures(String catalog, String schema) throws Exception
    {
        return queryProcedures( catalog, schema, false );
    }

    @Override
    ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
    {
        // Unlike the table lookups, this procedure is never qualified with the catalog; the
        // catalog is only passed as @sp_qualifier.
        SqlStatement sql = SqlStatement.create("EXEC sp_jdbc_getprocedurecolumns @sp_qualifier=?, @sp_owner=?, @sp_name=?");
        ParameterList params = new ParameterList();
        params.add( new Parameter( "@1", catalog ) );
        params.add( new Parameter( "@2", schema ) );
        params.add( new Parameter( "@3", procedure ) );

        QueryExecutor exec = new QueryExecutor( connectionHolder, session, ValueReader.bind( sql, params ) );
        ResultCursor rs = exec.execute();
        List<ProcedureColumnInfo> cols = new ArrayList<ProcedureColumnInfo>();
        int ordinal = 0;
        while( rs.next() )
        {
            // ordinal counts rows from 1 and is stored as ordinal - 1, so the first row gets 0
            // whatever position the server reports.
            ordinal += 1;
            String procCat = ValueReader.asString( rs.get( "PROCEDURE_CAT" ) );
            String procSchema = ValueReader.asString( rs.get( "PROCEDURE_SCHEM" ) );
            String procName = ValueReader.asString( rs.get( "PROCEDURE_NAME" ) );
            // When trimProcedureNumber is set, everything from the last semicolon on is dropped,
            // so proc;1 becomes proc. A semicolon at index 0 is left alone, so the name never
            // becomes empty.
            if( session.getSettings().trimProcedureNumber )
            {
                if( procName.lastIndexOf( ";" ) > 0 )
                {
                    procName = procName.substring( 0, procName.lastIndexOf( ";" ) );
                }
            }

            // COLUMN_TYPE and DATA_TYPE fall back to -99 when unparsable. LENGTH falls back to the
            // default length for the normalized type, and PRECISION and SCALE fall back to 0.
            int columnType = StringUtil.toInt( ValueReader.asString( rs.get( "COLUMN_TYPE" ) ), -99 );
            String colName = ValueReader.asString( rs.get( "COLUMN_NAME" ) );
            String typeName = ValueReader.asString( rs.get( "TYPE_NAME" ) );
            int dataType = ValueReader.normalizeType( StringUtil.toInt( ValueReader.asString( rs.get( "DATA_TYPE" ) ) , -99 ) ) ;
            int len = StringUtil.toInt( ValueReader.asString( rs.get( "LENGTH" ) ), TypeSizes.defaultLength(dataType) );
            int prec = StringUtil.toInt( ValueReader.asString( rs.get( "PRECISION" ) ), 0 );
            int scale = StringUtil.toInt( ValueReader.asString( rs.get( "SCALE" ) ), 0 );
            // Only NO, in any case, marks the column not nullable; any other value makes the first
            // flag true and the second false.
            boolean isNotNullable = StringUtil.equalsIgnoreCase( "NO", ValueReader.asString( rs.get( "IS_NULLABLE" ) ) );
            cols.add(
                new ProcedureColumnInfo(
                     ordinal - 1,
                     MetaDataBase.KeyBuilder.build( procCat, procSchema, procName, colName ),
                     procCat, procSchema, procName, colName,
                     columnType,
                     dataType,
                     len, prec, scale,
                     !isNotNullable, isNotNullable,
                     typeName,
                     null,
                     null
            ));
        }

        rs.close();

        return cols.toArray( new ProcedureColumnInfo[0] );
    }

    @Override
    TableInfo[] getTables(String catalog, String schema, String tableNamePattern, String[] types) throws Exception
    {
        SqlStatement sql = StringUtil.isEmpty(catalog) ?
            SqlStatement.create( "EXEC sp_jdbc_tables @table_qualifier=?, @table_owner=?, @table_name=?, @table_type=?" ):
            SqlStatement.create( StringUtil.format( "EXEC [{0}..sp_jdbc_tables] @table_qualifier=?, @table_owner=?, @table_name=?, @table_type=?", escapeBracketed( catalog ) ) );

        ParameterList params = new ParameterList();
        String inList = null;
        // A null or empty types array sends null for @table_type.
        if( types != null && types.length != 0 )
        {
            StringBuilder sb = new StringBuilder();
            for( int i = 0; i < types.length; i++ )
            {
                if( i > 0 )
                {
                    sb.append( "," );
                }

                // Each type is wrapped in doubled single quotes and the types are joined by
                // commas, so {TABLE, VIEW} gives ''TABLE'',''VIEW''.
                sb.append( "''" ).append( types[i] ).append( "''" );
            }
            inList = sb.toString();
        }

        params.add( new Parameter( "@1", catalog ) );
        params.add( new Parameter( "@2", schema ) );
        params.add( new Parameter( "@3", tableNamePattern ) );
        params.add( new Parameter( "@4", inList ) );

        QueryExecutor exec = new QueryExecutor( connectionHolder, session, ValueReader.bind( sql, params ) );
        List<TableInfo> tables = new ArrayList<TableInfo>();
        ResultCursor rs = exec.execute();
        while( rs.next() )
        {
            // Columns 0 to 3 fill the first four fields and column 4 fills the sixth; the
            // remaining fields get null or false.
            tables.add( new TableInfo(
                ValueReader.asString(rs.getAt( 0 )),
                ValueReader.asString(rs.getAt( 1 )),
                ValueReader.asString(rs.getAt( 2 )),
                ValueReader.asString(rs.getAt( 3 )),
                null,
                ValueReader.asString(rs.getAt( 4 )),
                false ,
                null
            ) );
        }

        rs.close();

        return tables.toArray( new TableInfo[0] );
    }

    @Override
    SchemaInfo[] getSchemas(String catalog) throws Exception
    {
        // Here only the catalog is bracket-quoted, giving EXEC [cat]..sp_jdbc_getschemas, and the
        // SQL is plain text with no parameters. With no catalog, the unqualified procedure runs.
        String catalogName = StringUtil.isEmpty( catalog ) ? catalog : "[" + escapeBracketed( catalog ) + "]";
        QueryExecutor exec = new QueryExecutor( connectionHolder, session, StringUtil.isEmpty( catalog ) ? "EXEC sp_jdbc_getschemas" : StringUtil.format( "EXEC {0}..sp_jdbc_getschemas", catalogName ) );
        List<SchemaInfo> schemas = new ArrayList<SchemaInfo>();
        ResultCursor rs = null;
        try
        {
            rs = exec.execute();
            while( rs.next() )
            {
                // Each schema is paired with the catalog exactly as passed in, unescaped and
                // possibly null or empty.
                schemas.add( new SchemaInfo( catalog, ValueReader.asString(rs.getAt( 0 )), null ) );
            }
        }
        finally
        {
            if(rs!=null)
            {
                rs.close();
            }
        }

        return schemas.toArray( new SchemaInfo[0] );
    }

    @Override
    CatalogInfo[] getCatalogs() throws Exception
    {
        QueryExecutor exec = new QueryExecutor( connectionHolder, session, "EXEC sp_jdbc_getcatalogs" );
        List<String> catalogs = new ArrayList<String>();
        ResultCursor rs = exec.execute();
        while( rs.next() )
        {
            // Only the first column of each row is used, as a catalog name.
            catalogs.add( ValueReader.asString(rs.getAt( 0 )) );
        }

        rs.close();

        return CatalogInfo.fromNames( catalogs.toArray( new String[0] ) );
    }

    @Override
    ProcedureInfo[] getFunctions(String catalog, String schemaPattern, String namePattern) throws Exception
    {
        // Shares queryProcedures with getProcedures; the only difference is that @functions is
        // sent as 1.
        return queryProcedures( catalog, schemaPattern, true );
    }

    @Override
    ProcedureColumnInfo[] getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern) throws Exception
    {
        // @column_name is bound to null. The rows are then read in the same way as in
        // getProcedureColumns.
        SqlStatement sql = SqlStatement.create( "EXEC sp_jdbc_getfunctioncolumns @fn_qualifier=?, @fn_owner=?, @fn_name=?, @column_name=?" );
        ParameterList params = new ParameterList();
        params.add( new Parameter( "@1", catalog ) );
        params.add( new Parameter( "@2", schemaPattern ) );
        params.add( new Parameter( "@3", functionNamePattern ) );
        params.add( new Parameter( "@4", null ) );

        QueryExecutor exec = new QueryExecutor( connectionHolder, session, ValueReader.bind( sql, params ) );
        ResultCursor rs = null;
        List<ProcedureColumnInfo> cols = new ArrayList<ProcedureColumnInfo>();
        int ordinal = 0;
        try
        {

            rs = exec.execute();
            while( rs.next() )
            {
                ordinal += 1;
                String       fCat            = ValueReader.asString(rs.get( "FUNCTION_CAT" ));
                String       fSchema         = ValueReader.asString(rs.get( "FUNCTION_SCHEM" ));
                String       fName           = ValueReader.asString(rs.get( "FUNCTION_NAME" ));
                if( session.getSettings().trimProcedureNumber )
                {
                    if( fName.lastIndexOf( ";" ) > 0 )
                    {
                        fName = fName.substring( 0, fName.lastIndexOf( ";" ) );
                    }
                }

                int    columnType       = StringUtil.toInt( ValueReader.asString( rs.get( "COLUMN_TYPE" ) ), -99 );
                String     colName      = ValueReader.asString(rs.get( "COLUMN_NAME" ));
                String typeName         = ValueReader.asString(rs.get( "TYPE_NAME" ));
                int    dataType         = ValueReader.normalizeType(StringUtil.toInt( ValueReader.asString( rs.get( "DATA_TYPE" ) ) , -99 ) );
                int    len              = StringUtil.toInt(ValueReader.asString( rs.get( "LENGTH" ) ), TypeSizes.defaultLength(dataType) );
                int    prec             = StringUtil.toInt( ValueReader.asString( rs.get( "PRECISION" ) ), 0 );
                int    scale            = StringUtil.toInt( ValueReader.asString( rs.get( "SCALE" ) ), 0 );
                boolean isNotNullable   = StringUtil.equalsIgnoreCase( "NO", ValueReader.asString( rs.get( "IS_NULLABLE" ) ) );

                    cols.add(
                        new ProcedureColumnInfo(
                                ordinal - 1,
                                MetaDataBase.KeyBuilder.build( fCat, fSchema, fName, colName ),
                                fCat,
                                fSchema,
                                fName,
                                colName,
                                columnType,
                                dataType,
                                len, prec, scale,
                                !isNotNullable,
                                isNotNullable,
                                typeName,
                                null,
                                null
                    ));
            }
        }
        finally
        {
            if(rs!=null)
            {
                rs.close();
            }
        }
        return cols.toArray( new ProcedureColumnInfo[0] );
    }

    /**
     * Doubles each ] so the name stays inside a single bracket-quoted identifier: a]b becomes
     * a]]b, and null stays null.
     */
    private static String escapeBracketed(String name)
    {
        return name == null ? null : name.replace( "]", "]]" );
    }

    private ProcedureInfo[] queryProcedures(String catalog, String schema, boolean functions) throws Exception
    {
        SqlStatement sql = SqlStatement.create("EXEC sp_jdbc_stored_procedures @sp_qualifier=?, @sp_owner=?, @sp_name=?, @version=?, @functions=?");
        ParameterList  params = new ParameterList();
        params.add( new Parameter( "@1", catalog ) );
        params.add( new Parameter( "@2", schema ) );
        // @sp_name and @version are always bound to null.
        params.add( new Parameter( "@3", null ) );

        // @functions is sent as INTEGER 1 for functions and 0 for procedures, which is the only
        // difference between the two branches.
        if( functions )
        {
            params.add( new Parameter( "@4", null ) );
            params.add( new Parameter( "@5", Types.INTEGER, 1 ) );
        }
        else
        {
            params.add( new Parameter( "@4", null ) );
            params.add( new Parameter( "@5", Types.INTEGER, 0 ) );
        }

        QueryExecutor exec = new QueryExecutor( connectionHolder, session,  ValueReader.bind( sql, params ) );
        List<ProcedureInfo> procedures = new ArrayList<ProcedureInfo>();
        ResultCursor rs = null;
        try
        {
            rs = exec.execute();
            while( rs.next() )
            {
                // Column 2 is the name and is trimmed as in getProcedureColumns. Columns 0, 1 and
                // 4 go to the first, second and fourth fields.
                String pName = ValueReader.asString(rs.getAt( 2 ));
                if( session.getSettings().trimProcedureNumber )
                {
                    if( pName.lastIndexOf( ";" ) > 0 )
                    {
                        pName = pName.substring( 0, pName.lastIndexOf( ";" ) );
                    }
                }

                procedures.add( new ProcedureInfo(
                            ValueReader.asString(rs.getAt( 0 )),
                            ValueReader.asString(rs.getAt( 1 )),
                            pName,
                            ValueReader.asString(rs.getAt( 4 )),
                            null,
                            null));
            }
        }
        finally
        {
            if(rs!=null)
                {
                    rs.close();
                }
            }

        return procedures.toArray( new ProcedureInfo[0] );
    }



}
