/*
 * Exposes transaction control, metadata lookups and query execution by running named .rsd scripts
 * found through the script source, and falls back to the delegate connection when a script is
 * missing or returns nothing. Every transaction operation goes through the one sys_transaction
 * script, told what to do by a Verb parameter. Catalog, schema, table, column, index, procedure
 * and function lookups each run their own sys_* script and turn the returned ScriptRecord rows
 * into info objects, several of them merged with the delegate's results. Table and column rows
 * stream into TableCollector and ColumnCollector, which the TablesQuery and ColumnsQuery factories
 * create. The schemaGenerating flag and the cached methodIndex are state shared across calls on
 * one connection object.
 */
package DalleVia;

import java.io.File;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Script-driven connection layer: each public operation first looks for its sys_* script and only
 * then consults the inherited delegate, which may be null, so every delegate call is guarded.
 */
public class ScriptMetadataConnection extends ScriptConnectionBase
{
    /**
     * Field names that each ColumnCollector hands to its PropertyExtractor, together with the
     * column metadata settings and the column filter.
     */
    private static final String[] metadataColumnNames = {"IsKey", "IsReadOnly", "IsDBGenerated", "IsAutoIncrement", "NumericScale",
            "ColumnSize", "IsNullable", "TableName", "IsOwnedByDB", "IsHidden", "ColumnName", "BaseCatalogName",
            "BaseSchemaName", "Description", "References", "DataTypeName", "decimal_digits", "scale"};
    /**
     * Set only while getColumns or afterConnect runs its schema-file generation block, and cleared
     * in a finally block. Both methods skip generation while it is set, so a getColumns call
     * reached during a generation round cannot start a second, nested round.
     */
    private boolean schemaGenerating = false;
    /**
     * Supported-methods index taken from the data script header, where -1 means it has not been
     * computed yet. execute fills it on the first table query whose script header carries info and
     * reuses it for every later statement on this connection object; it holds one value per
     * connection, not one per script.
     */
    private int methodIndex = -1;

    /**
     * The builder is cast to BaseConnectionBuilder before it reaches the base class, so a builder
     * of any other runtime type fails here with a ClassCastException.
     */
    public ScriptMetadataConnection(ConnectionBuilder connBuilder, ConnectionDefinition connDef) {
        super((BaseConnectionBuilder)connBuilder, connDef);
    }

    /**
     * Appends ".rsd" to the bare name and looks the file up in the script source. Returns null
     * when no entry exists; otherwise returns what StringUtil.resolveScript builds from the entry
     * path and the file name, which callers pass straight to callScript. Every caller treats a
     * null or empty result as "no script" and then falls back to the delegate or throws.
     */
    private String readScript(final String scriptName) throws TdsIoException {
        final String filename = scriptName + ".rsd";
        final ScriptEntry scriptInfo = this.getScriptSource().find(filename);
        if (scriptInfo == null) {
            return null;
        }
        return StringUtil.resolveScript(scriptInfo.path, filename);
    }

    /**
     * Script path: sends Verb GETAUTOCOMMIT and reads the "autocommit" field of the first returned
     * row, defaulting to true when that field is missing or not a boolean. A script that returns
     * no rows also yields true. Without a script the delegate answers, and with neither the result
     * is true. Example: a first row with autocommit "false" makes this return false.
     */
    @Override
    public boolean getAutoCommit() throws Exception 
    {
        String scriptFile = readScript("sys_transaction");
        if (!StringUtil.isNullOrEmpty(scriptFile)) 
        {
            Hashtable scriptParams = new Hashtable();    
            scriptParams.put("Verb", "GETAUTOCOMMIT");
            List rows = callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
            if (rows != null && rows.size() > 0) {
                return StringUtil.toBoolean(((ScriptRecord) rows.get(0)).get("autocommit"), true);
            }
        }
        else {
            if (delegate != null) {
                return delegate.getAutoCommit();
            }
        }
        return true;
    }

    /**
     * Passes the flag to the script as the strings "true" or "false" with Verb SETAUTOCOMMIT and
     * ignores any rows returned. With no script and no delegate the call does nothing.
     */
    @Override
    public void setAutoCommit(final boolean autoCommit) throws Exception {
        String scriptFile = readScript("sys_transaction");
        if(!StringUtil.isNullOrEmpty(scriptFile)) {
            Hashtable scriptParams = new Hashtable();  
            scriptParams.put("Verb", "SETAUTOCOMMIT");
            scriptParams.put("AutoCommit", autoCommit ? "true" : "false");
            callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
        }else {
            if(delegate!=null) {
                delegate.setAutoCommit(autoCommit);
            }
        }
    }

    /**
     * Starts a transaction through the script's BEGIN verb when sys_transaction exists, otherwise
     * through the delegate; with neither it silently does nothing.
     */
    @Override
    public void beginTransaction() throws Exception {
        String scriptFile = readScript("sys_transaction");
        if(!StringUtil.isNullOrEmpty(scriptFile)) {
            Hashtable scriptParams = new Hashtable();  
            scriptParams.put("Verb", "BEGIN");
            callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
        } else {
            if(delegate != null) {
                delegate.beginTransaction();
            }
        }
    }

    /**
     * Same dispatch as beginTransaction with the COMMIT verb; the script's rows are ignored and no
     * state is kept here.
     */
    @Override
    public void commit() throws Exception {
        String scriptFile = readScript("sys_transaction");
        if(!StringUtil.isNullOrEmpty(scriptFile)) {
            Hashtable scriptParams = new Hashtable();  
            scriptParams.put("Verb", "COMMIT");
            callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
        } else {
            if(delegate != null) {
                delegate.commit();
            }
        }
    }

    /**
     * Same dispatch as beginTransaction with the ROLLBACK verb; a missing script and a missing
     * delegate make it a no-op rather than an error.
     */
    @Override
    public void rollback() throws Exception {
        String scriptFile = readScript("sys_transaction");
        if(!StringUtil.isNullOrEmpty(scriptFile)) {
            Hashtable scriptParams = new Hashtable();  
            scriptParams.put("Verb", "ROLLBACK");
            callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);  
        } else {
            if(delegate != null) {
                delegate.rollback();
            }
        }
    }

    /**
     * Never consults the transaction script; returns -1 when there is no delegate.
     */
    @Override
    public int getTransactionIsolation() throws Exception {
        return (delegate != null)? delegate.getTransactionIsolation() : -1;
    }

    /**
     * Translates the numeric level into a name for the script: 256 gives READ UNCOMMITTED, 4096
     * READ COMMITTED, 65536 and -1 both REPEATABLE READ, 1048576 SERIALIZABLE. Example: 4096 sends
     * IsolationLevel "READ COMMITTED". Any other value throws "Feature is not supported.", but
     * only when the script exists; without it the raw level goes unchecked to the delegate.
     */
    @Override
    public void setTransactionIsolation(final int level) throws Exception {
        String scriptFile = readScript("sys_transaction");
        if(!StringUtil.isNullOrEmpty(scriptFile)) {
            Hashtable scriptParams = new Hashtable();  
            scriptParams.put("Verb", "SETISOLATIONLEVEL");
            switch(level) {
            case 256:
                scriptParams.put("IsolationLevel", "READ UNCOMMITTED");
                break;
            case 4096:
                scriptParams.put("IsolationLevel", "READ COMMITTED");
                break;
            case 65536:
            case -1:
                scriptParams.put("IsolationLevel", "REPEATABLE READ");
                break;
            case 1048576:
                scriptParams.put("IsolationLevel", "SERIALIZABLE");
                break;
            default:
                throw Errors.error(ErrorSource.RSB, "Feature is not supported.");
            }
            callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
            // Returning here keeps the delegate from also receiving the level after the script has
            // handled it.
            return;
        }
        if (delegate != null) {
            delegate.setTransactionIsolation(level);
        }
    }

    @Override
    public void close2() throws Exception {
    }

    /**
     * Delegate catalogs come first in the result, followed by one CatalogInfo per script row. A
     * missing sys_catalogs script throws "Invalid object name" even when the delegate has already
     * supplied catalogs, so this method needs the script.
     */
    @Override
    public CatalogInfo[] getCatalogs() 
        throws Exception
    {
        List catalogInfo = new ArrayList();
        if (delegate != null) {
            final CatalogInfo[] catalogs = delegate.getCatalogs();
            if (catalogs != null) {
                for (final CatalogInfo o : catalogs) {
                    catalogInfo.add(o);
                }
            }
        }
        final String scriptFile = this.readScript("sys_catalogs");
        if (StringUtil.isNullOrEmpty(scriptFile)) {
            throw Errors.errorFormat(ErrorSource.RSB, "Invalid object name '{0}'.", new Object[] { "sys_catalogs.rsd" });
        }

        // No parameters are passed, so the script lists every catalog it knows; each row
        // contributes its BaseCatalogName plus the list the extractor pulls from the whole row.
        List rows = callScript(null, null, null, 0, scriptFile, null, 0, CallType.CALL_CONNECT);
        if (rows != null) {
            PropertyExtractor extractor = new PropertyExtractor();
            Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                ScriptRecord row = (ScriptRecord)iter.next();
                String catalogName = row.get("BaseCatalogName");
                List prop = extractor.extractList(row);
                catalogInfo.add(new CatalogInfo(catalogName, prop));
            }
        }
        return (CatalogInfo[]) catalogInfo.toArray(new CatalogInfo[catalogInfo.size()]);
    }

    /**
     * Same merge order as getCatalogs: delegate schemas first, then script rows, and a missing
     * sys_schemas script throws. CatalogName is sent only for a non-null catalog, so a null
     * catalog asks the script for schemas in all catalogs.
     */
    @Override
    public SchemaInfo[] getSchemas(final String catalog) 
        throws Exception
    {
        List schemaInfo = new ArrayList();
        if (delegate != null) {
            final SchemaInfo[] schemas = delegate.getSchemas(catalog);
            if (schemas != null) {
                for (final SchemaInfo o : schemas) {
                    schemaInfo.add(o);
                }
            }
        }

        final String scriptFile = this.readScript("sys_schemas");
        if (StringUtil.isNullOrEmpty(scriptFile)) {
            throw Errors.errorFormat(ErrorSource.RSB, "Invalid object name '{0}'.", new Object[] { "sys_schemas.rsd" });
        }
        Hashtable scriptParams = new Hashtable();      
        if(catalog != null) {
            scriptParams.put("CatalogName", catalog);
        }
        final List rows= callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_CONNECT);
        if (rows!= null) {
            final Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                ScriptRecord row = (ScriptRecord)iter.next();
                // Properties come from collectProperties, a flat name/value list, instead of the
                // PropertyExtractor used for catalogs.
                schemaInfo.add(new SchemaInfo(row.get("BaseCatalogName"), 
                    row.get("BaseSchemaName"), collectProperties(row)));
            }
        }
        return (SchemaInfo[]) schemaInfo.toArray(new SchemaInfo[schemaInfo.size()]);
    }

    /**
     * With MetadataSources set to "User" the sys_tables script is never read. queryTables returns
     * null only when the script is missing, and only then is the delegate consulted; an empty
     * array from the script is returned as it is. With no script and no delegate the result is an
     * empty array, never null.
     */
    @Override
    public TableInfo[] getTables(final String catalog, final String schema, final String table, final String[] tableTypes) 
        throws Exception
    {
        TableInfo[] tables;
        if (StringUtil.safeEquals(this.connection.getProperty("MetadataSources"), "User")) {
            tables = null;
        }
        else {
            tables = this.queryTables(catalog, schema, table, tableTypes);
        }
        if (tables != null) {
            return tables;
        }
        if (this.delegate != null) {
            tables = this.delegate.getTables(catalog, schema, table, tableTypes);
        }
        else {
            tables = new TableInfo[0];
        }
        return tables;
    }

    /**
     * Same source choice as getTables, but any null result falls through to the delegate.
     * queryColumns returns an empty, non-null array when metadata is disabled, which keeps the
     * delegate from being asked. After the lookup, GenerateSchemaFiles=OnUse may write schema
     * files for the tables the columns belong to; the method returns an empty array rather than
     * null.
     */
    @Override
    public ColumnInfo2[] getColumns(final String catalog, final String schema, final String table, final String cols) 
        throws Exception
    {
        ColumnInfo2[] columns = null;

        if (StringUtil.safeEquals(this.connection.getProperty("MetadataSources"), "User")) {
            columns = null;
        }
        else {
            columns = this.queryColumns(catalog, schema, table);
        }

        if (null == columns && this.delegate != null) {
            columns = this.delegate.getColumns(catalog, schema, table, cols);
        }
        if (!this.schemaGenerating) {
            boolean transactionSuspended = false;
            try {
                this.schemaGenerating = true;
                final String genMode = this.connection.getProperty("GenerateSchemaFiles");
                final boolean ignoreSchemaGen = this.connection.getBoolean("_ignore_generateschemafiles", false);
                // Generation runs only in OnUse mode (case-insensitive), only when the hidden
                // _ignore_generateschemafiles flag is off, and only when some columns were found.
                if (StringUtil.safeEqualsIgnoreCase("OnUse", genMode) && !ignoreSchemaGen && columns != null) {
                    // Any open transaction is suspended so the schema scripts run outside it;
                    // transactionSuspended records that this call did the suspending, so the
                    // finally block resumes only what it suspended.
                    if (this.getTransactionScope().current() != null) {
                        this.getTransactionScope().suspend();
                        transactionSuspended = true;
                    }
                    // A file is generated whenever the catalog, schema or table differs from the
                    // previous column's, so only runs of consecutive columns are grouped. Example:
                    // columns ordered A.x, A.y, B.z, A.w produce three generateSchemaFile calls,
                    // for A, B and A again.
                    String lastCatalog = null;
                    String lastSchema = null;
                    String lastTable = null;
                    for (final ColumnInfo2 column : columns) {
                        if (!StringUtil.safeEquals(lastTable, column.getTableName()) || !StringUtil.safeEquals(lastSchema, column.getSchemaName()) || !StringUtil.safeEquals(lastCatalog, column.getCatalogName())) {
                            this.generateSchemaFile(column.getCatalogName(), column.getSchemaName(), column.getTableName());
                            lastCatalog = column.getCatalogName();
                            lastSchema = column.getSchemaName();
                            lastTable = column.getTableName();
                        }
                    }
                }
            }
            finally {
                if (transactionSuspended) {
                    this.getTransactionScope().resume();
                }
                // Cleared even when generation throws, so later getColumns calls can generate
                // again.
                this.schemaGenerating = false;
            }
        }
        return (columns != null) ? columns : new ColumnInfo2[0];
    }

    /**
     * Primary keys come only from the delegate; without one this returns null, unlike the lookups
     * that return empty arrays.
     */
    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(final String catalog, final String schema, final String table) 
        throws Exception
    {
        if (this.delegate != null) {
            return this.delegate.getPrimaryKeys(catalog, schema, table);
        }
        return null;
    }

    /**
     * Also delegate-only; a null array is returned when there is no delegate.
     */
    @Override
    public RowIdentifierInfo[] getBestRowIdentifier(final String catalog, final String schema, final String table, final int scope) throws Exception {
        RowIdentifierInfo[] ids = null;
        if (this.delegate != null) {
            ids = this.delegate.getBestRowIdentifier(catalog, schema, table, scope);
        }
        return ids;
    }

    /**
     * Requires the sys_indexes script: with MetadataSources "User" or no script it throws
     * "Get_indexes is not supported." and never asks the delegate. Catalog, schema and table are
     * sent only when non-null. Each returned row becomes one IndexInfo per index column, with a
     * generated index name when the row has none and a position counted per index name.
     */
    @Override
    public IndexInfo[] getIndexInfo(final String catalog, final String schema, final String table)
        throws Exception
    {
        final List indexInfo = new ArrayList();
        String scriptFile;
        if (StringUtil.safeEquals(this.connection.getProperty("MetadataSources"), "User")) {
            scriptFile = null;
        }
        else {
            scriptFile = this.readScript("sys_indexes");
        }
        if (StringUtil.isNullOrEmpty(scriptFile)) {
            throw ErrorBuilder.toException(new MessageBuilder(ErrorSource.RSB, 0, "Get_indexes is not supported."));
        }
        List rows = null;
        final Hashtable scriptParams = new Hashtable();
        if (catalog != null) {
            scriptParams.put("CatalogName", catalog);
        }
        if (schema != null) {
            scriptParams.put("SchemaName", schema);
        }
        if (table != null) {
            scriptParams.put("TableName", table);
        }
        try {
            rows = callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
        }
        catch (TdsIoException e) {
            final boolean caseSensitive = this.connection.isEnabled(ConnectionProperty.CaseSensitive, false);
            if (caseSensitive) {
                final String errorCode = Errors.getErrorCode((MessageBuilder)null, (Throwable)e);
                if (StringUtil.safeEquals("404", errorCode)) {
                    throw Errors.wrapWithMessage(e,new MessageBuilder.Builder().source(ErrorSource.RSB).message(e.getMessage()+"\r\n"+Localization.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.",ProductInfo.NAME)).property("exception.code", "404").build());
                }
            }
            throw e;
        }
        // Read once before the loop; they decide whether a row may override the connection's own
        // catalog and schema.
        final boolean multipleSchemas = this.connection.supports(ConnectionProperty.SupportsMultipleSchemas);
        final boolean multipleCatalogs = this.connection.supports(ConnectionProperty.SupportsMultipleCatalogs);
        final Hashtable lastPositions = new Hashtable();
        // A row without a table name keeps the table name of the previous row
        String tableName = table;
        Iterator iter = rows.iterator();
        while (iter.hasNext()) {
            final ScriptRecord row = (ScriptRecord)iter.next();
            // Reset to the connection's catalog and schema for every row, so a row's
            // BaseCatalogName applies only to that row. The catalog is taken from the row when
            // either flag is set, the schema only when multiple schemas are supported.
            String baseCatalog = this.connection.getCatalog();
            String baseSchema = this.connection.getSchema();
            if (multipleSchemas || multipleCatalogs) {
                if (row.get("BaseCatalogName") != null) {
                    baseCatalog = row.get("BaseCatalogName");
                }
                if (multipleSchemas && row.get("BaseSchemaName") != null) {
                    baseSchema = row.get("BaseSchemaName");
                }
            }
            if (row.get("TableName") != null) {
                tableName = row.get("TableName");
            }
            final String columnName = row.get("ColumnName");
            String indexName = row.get("IndexName");
            // IndexType falls back to 3 when the field is missing or not a number.
            final int indexType = StringUtil.toInt(row.get("IndexType"), 3);
            final boolean isKey = StringUtil.toBoolean(row.get("IsKey"), false);
            // A key column is always reported as unique, whatever IsUnique says.
            final boolean isUnique = isKey ? true : StringUtil.toBoolean(row.get("IsUnique"), false);
            // Rows without an IndexName get a generated one: key columns of a table share one
            // PRIMARYKEY name so their positions accumulate in a single index, while every other
            // unnamed row gets a name built from its own column and so forms a one-column index.
            if (StringUtil.isNullOrEmpty(indexName)) {
                if (isKey) {
                    indexName = ConnectionStringParser.buildIndexName(baseCatalog, baseSchema, tableName, "PRIMARYKEY");
                }
                else {
                    indexName = ConnectionStringParser.buildIndexName(baseCatalog, baseSchema, tableName, columnName);
                }
            }
            // lastPositions counts columns per index name starting at 0. Example: three rows for
            // index IX_A get positions 0, 1 and 2, and a later first row for IX_B starts again at
            // 0.
            int position;
            if (lastPositions.containsKey(indexName)) {
                position = (int)lastPositions.get(indexName) + 1;
            }
            else {
                position = 0;
            }
            // A missing sort order is reported as "A".
            String sortOrder = row.get("IndexSortOrder");
            if (sortOrder == null) {
                sortOrder = "A";
            }
            lastPositions.put(indexName, position);
            final IndexInfo info = new IndexInfo(normalizeCatalog(baseCatalog), normalizeSchema(baseSchema), tableName, indexName, columnName, isUnique, isKey, indexType, sortOrder, position, null);
            indexInfo.add(info);
        }
        return (IndexInfo[]) indexInfo.toArray(new IndexInfo[indexInfo.size()]);
    }

    /**
     * Script rows come first and the delegate's procedures are appended after them, so both
     * sources can appear in one result. Without a script (or with MetadataSources "User") only the
     * delegate is used, and with neither the result is empty.
     */
    @Override
    public ProcedureInfo[] getProcedures(final String catalog, final String schema, final String procedure)
        throws Exception
    {
        final List procInfo = new ArrayList();
        String scriptFile;
        if (StringUtil.safeEquals(this.connection.getProperty("MetadataSources"), "User")) {
            scriptFile = null;
        }
        else {
            scriptFile = this.readScript("sys_sps");
        }
        if (!StringUtil.isNullOrEmpty(scriptFile)) {
            List rows = null;
            final Hashtable scriptParams = new Hashtable();
            if (catalog != null) {
                scriptParams.put("CatalogName", catalog);
            }
            if (schema != null) {
                scriptParams.put("SchemaName", schema);
            }
            if (procedure != null) {
                scriptParams.put("ProcedureName", procedure);
            }
            try {
                rows = callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
            }
            catch (TdsIoException e) {
                final boolean caseSensitive = this.connection.isEnabled(ConnectionProperty.CaseSensitive, false);
                if (caseSensitive) {
                    final String errorCode = Errors.getErrorCode((MessageBuilder)null, (Throwable)e);
                    if (StringUtil.safeEquals("404", errorCode)) {
                        throw Errors.wrapWithMessage(e,new MessageBuilder.Builder().source(ErrorSource.RSB).message(e.getMessage()+"\r\n"+Localization.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.",ProductInfo.NAME)).property("exception.code", "404").build());
                    }
                }
                throw e;
            }
            final PropertyExtractor extractor = new PropertyExtractor();
            final Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                final ScriptRecord row = (ScriptRecord)iter.next();
                final String baseCatalog = row.get("BaseCatalogName");
                final String baseSchema = row.get("BaseSchemaName");
                final String procName = row.get("ProcedureName");
                String procType = row.get("ProcedureType");
                // Rows with no ProcedureType are reported as "PROCEDURE".
                if (StringUtil.isNullOrEmpty(procType)) {
                    procType = "PROCEDURE";
                }
                final String descr = row.get("Description");
                // Rows are dropped only when both the requested value and the row's value are
                // present and differ ignoring case; a row with no BaseCatalogName or
                // BaseSchemaName always passes. Example: request "Sales" and row "SALES" match;
                // request "Sales" and row "HR" is skipped.
                boolean matchCatalog = true;
                if (catalog != null && baseCatalog != null && !catalog.equalsIgnoreCase(baseCatalog)) {
                    matchCatalog = false;
                }
                boolean matchSchema = true;
                if (schema != null && baseSchema != null && !schema.equalsIgnoreCase(baseSchema)) {
                    matchSchema = false;
                }
                if (!matchCatalog || !matchSchema) {
                    continue;
                }
                final List prop = extractor.extractList(row);
                final ProcedureInfo info = new ProcedureInfo(normalizeCatalog(baseCatalog), normalizeSchema(baseSchema), procName, procType, descr, prop);
                procInfo.add(info);
            }
        }
        if (this.delegate != null) {
            final ProcedureInfo[] procs = this.delegate.getProcedures(catalog, schema, procedure);
            if (procs != null) {
                for (final ProcedureInfo o : procs) {
                    procInfo.add(o);
                }
            }
        }
        return (ProcedureInfo[]) procInfo.toArray(new ProcedureInfo[procInfo.size()]);
    }

    /**
     * When sys_spparams exists, its rows alone make the result and the delegate is not asked; the
     * delegate (or an empty array) is used only when the script is missing or MetadataSources is
     * "User".
     */
    @Override
    public ProcedureParameterInfo[] getProcedureColumns(final String catalog, final String schema, final String procedure)
        throws Exception
    {
        String scriptFile;
        if (StringUtil.safeEquals(this.connection.getProperty("MetadataSources"), "User")) {
            scriptFile = null;
        }
        else {
            scriptFile = this.readScript("sys_spparams");
        }
        if (!StringUtil.isNullOrEmpty(scriptFile)) {
            final Hashtable scriptParams = new Hashtable();
            ScriptRecord transport = RecordFactory.create();
            transport.set("description", "Stored procedure listing from sys script.");
            if (procedure != null) {
                scriptParams.put("ProcedureName", procedure);
            }
            if (catalog != null) {
                scriptParams.put("CatalogName", catalog);
            }
            if (schema != null) {
                scriptParams.put("SchemaName", schema);
            }
            List rows = null;
            try {
                rows = callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
            }
            catch (TdsIoException e) {
                final boolean caseSensitive = this.connection.isEnabled(ConnectionProperty.CaseSensitive, false);
                if (caseSensitive) {
                    final String errorCode = Errors.getErrorCode((MessageBuilder)null, (Throwable)e);
                if (StringUtil.safeEquals("404", errorCode)) {
                    throw Errors.wrapWithMessage(e,new MessageBuilder.Builder().source(ErrorSource.RSB).message(e.getMessage()+"\r\n"+Localization.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.",ProductInfo.NAME)).property("exception.code", "404").build());
                }
                }
                throw e;
            }
            // ordinal runs over the whole result and does not restart per procedure. Example: two
            // procedures with two parameters each give ordinals 0, 1, 2 and 3. Rows skipped for a
            // missing ProcedureName consume no ordinal.
            int ordinal = 0;
            final List procInfo = new ArrayList();
            final PropertyExtractor extractor = new PropertyExtractor();
            final Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                final ScriptRecord row = (ScriptRecord)iter.next();
                final String baseCatalog = row.get("BaseCatalogName");
                final String baseSchema = row.get("BaseSchemaName");
                final String procName = row.get("ProcedureName");
                if (StringUtil.isNullOrEmpty(procName)) {
                    continue;
                }
                final String parName = row.get("ParameterName");
                final String direction = row.get("Direction");
                final String dataType = row.get("DataTypeName");
                // A missing ColumnSize is sent to createParameter as "2000".
                String length = row.get("ColumnSize");
                if (StringUtil.isNullOrEmpty(length)) {
                    length = "2000";
                }
                final String scale = row.get("NumericScale");
                final String descr = row.get("Description");
                // IsNullable defaults to true, while IsRequired and IsSensitive default to false
                // when absent or not booleans.
                final boolean isNullable = StringUtil.toBoolean(row.get("IsNullable"), true);
                final boolean isRequired = StringUtil.toBoolean(row.get("IsRequired"), false);
                final boolean isSensitive = StringUtil.toBoolean(row.get("IsSensitive"), false);
                final List prop = extractor.extractList(row);
                final ProcedureParameterInfo info = ScriptHelper.createParameter(normalizeCatalog(baseCatalog), normalizeSchema(baseSchema), procName, parName, direction, isNullable, isRequired, isSensitive, dataType, length, scale, descr, ordinal++, prop);
                procInfo.add(info);
            }
            return (ProcedureParameterInfo[])procInfo.toArray(new ProcedureParameterInfo[procInfo.size()]);
        }
        return (this.delegate != null) ? this.delegate.getProcedureColumns(catalog, schema, procedure) : new ProcedureParameterInfo[0];
    }

    /**
     * Same flow as getProcedures with sys_functions: script rows first, filtered by catalog and
     * schema ignoring case, then the delegate's functions appended. Every script row is reported
     * with type "FUNCTION".
     */
    @Override
    public ProcedureInfo[] getFunctions(final String catalog, final String schema, final String function)
        throws Exception
    {
        final List procInfo = new ArrayList();
        String scriptFile;
        if (StringUtil.safeEquals(this.connection.getProperty("MetadataSources"), "User")) {
            scriptFile = null;
        }
        else {
            scriptFile = this.readScript("sys_functions");
        }
        if (!StringUtil.isNullOrEmpty(scriptFile)) {
            List rows = null;
            final Hashtable scriptParams = new Hashtable();
            if (catalog != null) {
                scriptParams.put("CatalogName", catalog);
            }
            if (schema != null) {
                scriptParams.put("SchemaName", schema);
            }
            if (function != null) {
                scriptParams.put("FunctionName", function);
            }
            try {
                rows = callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
            }
            catch (TdsIoException e) {
                final boolean caseSensitive = this.connection.isEnabled(ConnectionProperty.CaseSensitive, false);
                if (caseSensitive) {
                    final String errorCode = Errors.getErrorCode((MessageBuilder)null, (Throwable)e);
                    if (StringUtil.safeEquals("404", errorCode)) {
                        throw Errors.wrapWithMessage(e,new MessageBuilder.Builder().source(ErrorSource.RSB).message(e.getMessage()+"\r\n"+Localization.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.",ProductInfo.NAME)).property("exception.code", "404").build());
                    }
                }
                throw e;
            }
            final PropertyExtractor extractor = new PropertyExtractor();
            final Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                final ScriptRecord row = (ScriptRecord)iter.next();
                final String baseCatalog = row.get("BaseCatalogName");
                final String baseSchema = row.get("BaseSchemaName");
                final String functionName = row.get("FunctionName");
                final String descr = row.get("Description");
                // Same filter as getProcedures: a mismatch counts only when both the requested and
                // the row value are non-null.
                boolean matchCatalog = true;
                if (catalog != null && baseCatalog != null && !catalog.equalsIgnoreCase(baseCatalog)) {
                    matchCatalog = false;
                }
                boolean matchSchema = true;
                if (schema != null && baseSchema != null && !schema.equalsIgnoreCase(baseSchema)) {
                    matchSchema = false;
                }
                if (!matchCatalog || !matchSchema) {
                    continue;
                }
                final List prop = extractor.extractList(row);
                final ProcedureInfo info = new ProcedureInfo(normalizeCatalog(baseCatalog), normalizeSchema(baseSchema), functionName, "FUNCTION", descr, prop);
                procInfo.add(info);
            }
        }
        if (this.delegate != null) {
            final ProcedureInfo[] functions = this.delegate.getFunctions(catalog, schema, function);
            if (functions != null) {
                for (final ProcedureInfo o : functions) {
                    procInfo.add(o);
                }
            }
        }
        return (ProcedureInfo[]) procInfo.toArray(new ProcedureInfo[procInfo.size()]);
    }

    /**
     * Same flow as getProcedureColumns with sys_functionparameters: a present script is the only
     * source, and ordinals run across all returned functions.
     */
    @Override
    public ProcedureParameterInfo[] getFunctionColumns(final String catalog, final String schema, final String function) 
        throws Exception
    {
        String scriptFile;
        if (StringUtil.safeEquals(this.connection.getProperty("MetadataSources"), "User")) {
            scriptFile = null;
        }
        else {
            scriptFile = this.readScript("sys_functionparameters");
        }

        if (!StringUtil.isNullOrEmpty(scriptFile)) {
            final Hashtable scriptParams = new Hashtable();
            if (catalog != null) {
                scriptParams.put("CatalogName", catalog);
            }
            if (schema != null) {
                scriptParams.put("SchemaName", schema);
            }
            if (function != null) {
                scriptParams.put("FunctionName", function);
            }
            List rows = null;
            try {
                rows = callScript(null, null, null, 0, scriptFile, scriptParams, 0, CallType.CALL_TABLE_META);
            }
            catch (TdsIoException e) {
                final boolean caseSensitive = this.connection.isEnabled(ConnectionProperty.CaseSensitive, false);
                if (caseSensitive) {
                    final String errorCode = Errors.getErrorCode((MessageBuilder)null, (Throwable)e);
                    if (StringUtil.safeEquals("404", errorCode)) {
                        throw Errors.wrapWithMessage(e,new MessageBuilder.Builder().source(ErrorSource.RSB).message(e.getMessage()+"\r\n"+Localization.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.",ProductInfo.NAME)).property("exception.code", "404").build());
                    }
                }
                throw e;
            }
            int ordinal = 0;
            final List funcInfo = new ArrayList();
            final PropertyExtractor extractor = new PropertyExtractor();
            final Iterator iter = rows.iterator();
            while (iter.hasNext()) {
                final ScriptRecord row = (ScriptRecord)iter.next();
                final String baseCatalog = row.get("BaseCatalogName");
                final String baseSchema = row.get("BaseSchemaName");
                final String functionName = row.get("FunctionName");
                // Rows without a FunctionName are skipped before an ordinal is assigned, so the
                // numbering has no gaps.
                if (StringUtil.isNullOrEmpty(functionName)) {
                    continue;
                }
                final String parName = row.get("ParameterName");
                final String direction = row.get("Direction");
                final String dataType = row.get("DataTypeName");
                String length = row.get("ColumnSize");
                // As for procedure parameters, a missing size becomes "2000".
                if (StringUtil.isNullOrEmpty(length)) {
                    length = "2000";
                }
                final String scale = row.get("NumericScale");
                final String descr = row.get("Description");
                final boolean isNullable = StringUtil.toBoolean(row.get("IsNullable"), true);
                final boolean isRequired = StringUtil.toBoolean(row.get("IsRequired"), false);
                final boolean isSensitive = StringUtil.toBoolean(row.get("IsSensitive"), false);
                final List prop = extractor.extractList(row);
                final ProcedureParameterInfo info = ScriptHelper.createParameter(normalizeCatalog(baseCatalog), normalizeSchema(baseSchema), functionName, parName, direction, isNullable, isRequired, isSensitive, dataType, length, scale, descr, ordinal++, prop);
                funcInfo.add(info);
            }
            return (ProcedureParameterInfo[])funcInfo.toArray(new ProcedureParameterInfo[funcInfo.size()]);
        }
        return (this.delegate != null) ? this.delegate.getFunctionColumns(catalog, schema, function) : new ProcedureParameterInfo[0];
    }

    /**
     * Binds parameters unless the call is schema-only or the connection skips binding, then routes
     * the statement: CREATE, DROP and ALTER TABLE go to the sys_tables handlers, and everything
     * else runs through the base class with sys_data.rsd or sys_call.rsd and a parameter table.
     * Whenever that path yields null, for example when sys_tables is missing, the delegate
     * executes the statement instead.
     */
    @Override
    public QueryResult execute(final Command commandBuilder, ParameterSet scriptParams, final int queryTimeout)
        throws Exception
    {
        ParsedQuery parsedQuery = commandBuilder.getQuery();
        final SqlStatement stmt = parsedQuery.getStatement();
        if (!ExecutionFlags.isSchemaOnly(queryTimeout)) {
            if (!this.connection.skipsParameterBinding()) {
                ConnectionStringParser.bindParameters(stmt, scriptParams, this.connection.getParameterOptions());
            }
        }
        QueryResult result = null;
        if (stmt.getCreateTable() != null) {
            result = this.createTable(parsedQuery);
        }
        else if (stmt.getDropTable() != null) {
            result = this.dropTable(parsedQuery);
        }
        else if (stmt.getAlterTable() != null) {
            result = this.alterTable(parsedQuery);
        }
        else {
            final int queryKind = parsedQuery.getKind();
            // The resolved name may be quoted; the unquoted form is used both in error messages
            // and as the "Table" parameter.
            final String rawTableName = this.resolveTableName(parsedQuery, queryKind);
            String tableName = rawTableName;
            if (Identifiers.isQuoted(rawTableName)) {
                tableName = ScriptHelper.unquote(rawTableName);
            }
            // Only a statement of kind 1 that is not a call reads through sys_data.rsd; every
            // other kind, including stored procedure calls, goes to sys_call.rsd. Both paths are
            // built from the connection's location.
            boolean usesDataScript = queryKind == 1 && !stmt.isCall();
            String schemaFileName = null;
            if (usesDataScript) {
                schemaFileName = StringUtil.combinePath(this.connection.getLocation(), "sys_data.rsd");
            }
            else {
                schemaFileName = StringUtil.combinePath(this.connection.getLocation(), "sys_call.rsd");
            }
            Hashtable rsbParams = null;
            // Passthrough statements get an empty parameter table and skip both the procedure and
            // the table checks below.
            if (ConnectionStringParser.isPassthrough(this.connection, parsedQuery)) {
                rsbParams = new Hashtable();
            }
            else if (parsedQuery.getKind() == 4 || stmt.isCall()) {
                ParameterCollection paramCollection = null;
                // Declared parameters are only available when the command is a ScriptCommand whose
                // target is a SelectCommand; otherwise null is passed on to buildProcedureParams.
                if (commandBuilder instanceof ScriptCommand) {
                    final CommandTarget target = ((ScriptCommand)commandBuilder).getTarget();
                    if (target != null && target instanceof SelectCommand) {
                        paramCollection = ((SelectCommand)target).getParameters();
                    }
                }
                // With ValidateStoredProcedureParameters on (the default), a lookup returning null
                // rejects the call as "not a valid stored procedure" before any parameters are
                // built.
                if (this.connection.getBoolean("ValidateStoredProcedureParameters", true) && lookupScript(schemaFileName, 7) == null) {
                    throw Errors.errorFormat(ErrorSource.RSB, "<{0}> is not a valid stored procedure.", new Object[] { tableName });
                }
                rsbParams = this.buildProcedureParams(parsedQuery, scriptParams, paramCollection);
            }
            else {
                // Table statements fail early with "not a valid table" when the data script cannot
                // be found by its combined path.
                if (this.getScriptSource().find(schemaFileName) == null) {
                    throw Errors.errorFormat(ErrorSource.RSB, "<{0}> is not a valid table.", new Object[] { tableName });
                }
                // Input arguments are built from the query only when the connection requires them;
                // otherwise the script receives an empty table apart from "Table".
                if (this.connection.isEnabled(ConnectionProperty.RequiresInputArgs, false)) {
                    final InputArgumentBuilder argumentBuilder = new InputArgumentBuilder(this.connection);
                    rsbParams = argumentBuilder.build(parsedQuery, scriptParams);
                }
                else {
                    rsbParams = new Hashtable();
                }
                // The script's supported methods are looked up once and reused afterwards
                if (this.methodIndex == -1) {
                    // Loads the script definition and reads its header's methods list; when the
                    // header has no info, methodIndex stays -1 and the load is tried again on the
                    // next statement.
                    final ScriptSource scriptSource = this.getScriptSource();
                    final ScriptDefinition scriptDef = scriptSource.load(scriptSource.find(schemaFileName));
                    if (scriptDef != null && scriptDef.getHeader().getInfo() != null) {
                        final ScriptRecord methodInfo = RecordFactory.create();
                        methodInfo.set("rsb:methods", scriptDef.getHeader().getInfo().methods);
                        this.methodIndex = this.parseMethods(methodInfo.get("rsb:methods"));
                        this.applyMethods(parsedQuery.getStatement(), this.methodIndex);
                    }
                }
                else {
                    this.applyMethods(parsedQuery.getStatement(), this.methodIndex);
                }
            }
            // Every non-passthrough branch assigns a table, so the name is added whenever one was
            // built.
            if (rsbParams != null) {
                rsbParams.put("Table", tableName);
            }
            result = super.executeWithParams(commandBuilder, parsedQuery, scriptParams, queryTimeout, schemaFileName, rsbParams);
        }
        if (result == null && this.delegate != null) {
            result = this.delegate.execute(commandBuilder, scriptParams, queryTimeout);
        }
        return result;
    }

    /**
     * The delegate is tested first, and its failure ends the test. A configured TestConnectionOp
     * class is instantiated and run in a new session; only when none is configured does the
     * sys_connect script run, and if that is missing too the test fails with exception code "600".
     */
    @Override
    public void testConnection()
        throws Exception
    {
        if (this.delegate != null) {
            this.delegate.testConnection();
        }
        final Class testClass = (Class)this.connection.getValue(ConnectionProperty.TestConnectionOp);
        final TestOperation testOp = (testClass == null) ? null : ((TestOperation)StringUtil.newInstance(testClass));
        if (testOp != null) {
            final IConnectionContext ctx = this.getScriptSource().openSession((ScriptContext) null, (ScriptOptions) null);
            ctx.run(testOp);
        }
        else {
            final String connectScript = this.readScript("sys_connect");
            if (StringUtil.isNullOrEmpty(connectScript)) {
                throw Errors.fromMessage(new MessageBuilder.Builder().source(ErrorSource.RSB).localizedMessage(Localization.DEFAULT, "This provider does not support testing connections.").property("exception.code", "600").build());
            }
            this.callScript(null, null, null, 0, connectScript, null, 0, CallType.CALL_CONNECT);
        }
    }

    /**
     * Runs the delegate's hook first. With connection pooling supported, sys_connect.rsd is run
     * when it exists on disk under the location or among the embedded scripts. Then, in OnStart
     * mode and unless _ignore_generateschemafiles is set, schema files are generated for every
     * table and view, with the same suspend/resume and schemaGenerating guard as getColumns.
     */
    @Override
    public void afterConnect()
        throws Exception
    {
        if (this.delegate != null) {
            this.delegate.afterConnect();
        }
        if (this.connection.supports(ConnectionProperty.UseConnectionPooling)) {
            final String connectScript = "sys_connect.rsd";
            if (StringUtil.pathExists(StringUtil.combinePath(this.connection.getLocation(), connectScript)) || this.getEmbeddedScripts().contains(connectScript)) {
                this.callScript(null, null, null, 0, StringUtil.combinePath(this.connection.getLocation(), connectScript), null, 0, CallType.CALL_CONNECT);
            }
        }


        if (!this.schemaGenerating) {
            boolean transactionSuspended = false;
            try {
                this.schemaGenerating = true;
                final String genMode = this.connection.getProperty("GenerateSchemaFiles");
                final boolean ignoreSchemaGen = this.connection.getBoolean("_ignore_generateschemafiles", false);
                if (StringUtil.safeEqualsIgnoreCase("OnStart", genMode) && !ignoreSchemaGen) {
                    if (this.getTransactionScope().current() != null) {
                        this.getTransactionScope().suspend();
                        transactionSuspended = true;
                    }
                    // Null catalog and schema ask for every table and view the connection lists.
                    this.generateSchemaFiles(null, null);
                }
            }
            finally {
                if (transactionSuspended) {
                    this.getTransactionScope().resume();
                }
                this.schemaGenerating = false;
            }
        }
    }

    /**
     * The delegate hook runs outside the try, so its failure propagates and the disconnect script
     * is then not run. Failures in sys_disconnect are only logged as warnings and never stop the
     * disconnect.
     */
    @Override
    public void onDisconnect()
        throws Exception
    {
        if (this.delegate != null) {
            this.delegate.onDisconnect();
        }
        try {
            final String disconnectScript = this.readScript("sys_disconnect");
            if (!StringUtil.isNullOrEmpty(disconnectScript)) {
                final Hashtable scriptParams = new Hashtable();
                this.callScript(null, null, null, 0, disconnectScript, scriptParams, 0, CallType.CALL_DISCONNECT);
            }
        }
        catch (Exception e) {
            this.connection.log(0, LogLevel.WARNING, ExceptionText.of(e));
        }
    }

    @Override
    protected QueryResult executeWithParams(final Command commandBuilder, final ParsedQuery parsedQuery, final ParameterSet scriptParams, final int queryTimeout, final String mdCommand, final Hashtable rsbParams)
        throws Exception
    {
        return super.executeWithParams(commandBuilder, parsedQuery, scriptParams, queryTimeout, mdCommand, rsbParams);
    }
    
    /**
     * Turns already fetched rows into columns through a ColumnCollector. Each entry of the
     * caller's list is set to null as soon as it is consumed, so the list must be modifiable and
     * is emptied in place. The collector is closed in the finally block, which runs finish and so
     * appends pseudo-columns when includeHidden is set, before getColumns copies the result. A
     * null list gives an empty array.
     */
    public ColumnInfo2[] buildColumns(final String table, final List<ScriptRecord> rows, final boolean includeHidden)
        throws TdsIoException 
    {
        if (rows == null) {
            return new ColumnInfo2[0];
        }
        ColumnCollector collector = new ColumnCollector(connection, table, includeHidden, getTypeMappings());
        try {
            for (int i = 0; i < rows.size() ; i++) {
                final ScriptRecord obj = rows.get(i);
                rows.set(i, null);
                collector.addColumn(obj);
            }
        }
        finally {
            collector.close();
        }
        return collector.getColumns();
    }

    /**
     * Returns null only when sys_tablecolumns is missing, letting getColumns fall back to the
     * delegate; when metadata is disabled it returns an empty array, which stops that fallback.
     * Rows stream into a ColumnCollector created by ColumnsQuery with hidden columns included.
     */
    private ColumnInfo2[] queryColumns(final String catalog, final String schema, final String table)
        throws Exception
    {
        final String columnsScript = this.readScript("sys_tablecolumns");
        if (StringUtil.isNullOrEmpty(columnsScript)) {
            return null;
        }
        if (this.connection.isMetadataDisabled()) {
            return new ColumnInfo2[0];
        }
        final Hashtable scriptParams = new Hashtable();
        if(table != null) {
            scriptParams.put("TableName", table);
        }
        if(catalog != null) {
            scriptParams.put("CatalogName", catalog);
        }
        if(schema != null) {
            scriptParams.put("SchemaName", schema);
        }
        ColumnCollector collector;
        try {
            final ColumnsQuery query = new ColumnsQuery(this.connection, table, true, this.getTypeMappings());
            // The collector comes back from callScriptWithCollector and is cast to
            // ColumnCollector, matching the type ColumnsQuery creates.
            collector = (ColumnCollector)this.callScriptWithCollector(null, null, null, 0, columnsScript, scriptParams, 0, CallType.CALL_TABLE_META, query);
        }
        catch (TdsIoException e) {
            if (this.connection.isEnabled(ConnectionProperty.CaseSensitive, false)) {
                final String errorCode = Errors.getErrorCode((MessageBuilder)null, (Throwable)e);
                if (StringUtil.safeEquals("404", errorCode)) {
                    throw Errors.wrapWithMessage(e,new MessageBuilder.Builder().source(ErrorSource.RSB).message(e.getMessage()+"\r\n"+Localization.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.",ProductInfo.NAME)).property("exception.code", "404").build());
                }
            }
            throw e;
        }
        return collector.getColumns();
    }

    /**
     * Returns null only when sys_tables is missing. Requested table types are sent as a List under
     * "TableType", and the same types are also given to TablesQuery so the collector filters rows
     * itself, whatever the script does with the parameter.
     */
    private TableInfo[] queryTables(final String catalog, final String schema, final String table, final String[] tableTypes)
        throws Exception
    {
        final String tablesScript = this.readScript("sys_tables");
        if (StringUtil.isNullOrEmpty(tablesScript)) {
            return null;
        }
        final Hashtable scriptParams = new Hashtable();
        if(catalog != null) {
            scriptParams.put("CatalogName", catalog);
        }
        if(schema != null) {
            scriptParams.put("SchemaName", schema);
        }
        if(table != null) {
            scriptParams.put("TableName", table);
        }
        if (tableTypes != null) {
            scriptParams.put("TableType", Arrays.asList(tableTypes));
        }
        TableCollector collector;
        try {
            final TablesQuery query = new TablesQuery(this.connection, catalog, schema, tableTypes);
            collector = (TableCollector)this.callScriptWithCollector(null, null, null, 0, tablesScript, scriptParams, 0, CallType.CALL_TABLE_META, query);
        }
        catch (TdsIoException e) {
            if (this.connection.isEnabled(ConnectionProperty.CaseSensitive, false)) {
                final String errorCode = Errors.getErrorCode((MessageBuilder)null, (Throwable)e);
                if (StringUtil.safeEquals("404", errorCode)) {
                    throw Errors.wrapWithMessage(e,new MessageBuilder.Builder().source(ErrorSource.RSB).message(e.getMessage()+"\r\n"+Localization.format("Hint: {0} identifiers are case-sensitive. Please make sure that the catalog, schema, table and procedure names are spelled in the correct case.",ProductInfo.NAME)).property("exception.code", "404").build());
                }
            }
            throw e;
        }
        return collector.getTables();
    }

    /**
     * Returns null when sys_tables is missing so execute falls back to the delegate. Unless
     * unchecked "create" DDL is allowed, the script's info:methods must contain "post" (any case)
     * and describeTable must report no columns; an existing table gives an empty result set under
     * IF NOT EXISTS and an error otherwise. The script then runs with mode 1 on a fresh
     * ScriptCommand, and success reports an update count of 0.
     */
    private QueryResult createTable(final ParsedQuery parsedQuery)
        throws Exception
    {
        final SqlStatement tdsStatement = parsedQuery.getStatement();
        final String tablesScript = this.readScript("sys_tables");
        if (StringUtil.isNullOrEmpty(tablesScript)) {
            return null;
        }
        final CreateTableStatement table = tdsStatement.getCreateTable();
        final Hashtable parameters = new Hashtable();
        parameters.put("table", table.getTableName());
        parameters.put("query", tdsStatement.getText());
        // The column lists are added before the checks, so the parameters are complete even when
        // the checks are skipped.
        putColumnDefinitions(parameters, table.getColumns(), false);
        boolean skipChecks = false;
        if (this.connection.allowsUncheckedDdl("create")) {
            skipChecks = true;
        }
        if (!skipChecks) {
            final List infoRows = this.getScriptInfo(tablesScript, true);
            final ScriptRecord infoRow = (ScriptRecord)infoRows.get(0);
            final String createCommand = infoRow.get("info:methods");
            if (createCommand == null || !createCommand.toLowerCase().contains("post")) {
                throw Errors.error(ErrorSource.RSB, "The query cannot be executed: [CREATE TABLE] is not supported.");
            }

            // Existence is judged only by column count, and the lookup passes null catalog and
            // schema with the bare table name.
            final MetadataSchema schema = this.connection.describeTable(null, null, table.getTableName());
            if (schema.getColumnCount() > 0) {
                if (table.ifNotExists()) {
                    return new ResultBuilder(this.connection, null).withColumns(new ColumnInfo2[0], new Vector<Vector>()).build();
                }
                throw Errors.errorFormat(ErrorSource.RSB, "The table [{0}] already exists.", new Object[] { table.getTableName() });
            }
        }
        final Command builder = new ScriptCommand(this.connection, new ParsedQuery(tdsStatement, 1, null, null));
        try {
            this.callScript(builder, builder.getQuery(), null, 0, tablesScript, parameters, 1, CallType.CALL_TABLE_DATA);
            return new ResultBuilder(this.connection, null).withUpdateCount(0).build();
        }
        finally {
            // The temporary command is disposed whether the script succeeds or throws.
            builder.dispose();
        }
    }

    /**
     * Mirror of createTable with mode 3: info:methods must contain "delete", and a table that
     * describeTable reports with no columns is treated as absent. Under IF EXISTS that returns an
     * update count of -1; otherwise it is an error. No column definitions are sent.
     */
    private QueryResult dropTable(final ParsedQuery parsedQuery)
            throws Exception {
        final SqlStatement tdsStatement = parsedQuery.getStatement();
        final String tablesScript = this.readScript("sys_tables");
        if (StringUtil.isNullOrEmpty(tablesScript)) {
            return null;
        }
        final DropTableStatement table = tdsStatement.getDropTable();
        final Hashtable parameters = new Hashtable();
        parameters.put("table", table.getTableName());
        parameters.put("query", tdsStatement.getText());
        boolean skipChecks = false;
        if (this.connection.allowsUncheckedDdl("drop")) {
            skipChecks = true;
        }
        if (!skipChecks) {
            final List infoRows = this.getScriptInfo(tablesScript, true);
            final ScriptRecord infoRow = (ScriptRecord)infoRows.get(0);
            final String deleteCommand = infoRow.get("info:methods");
            if (deleteCommand == null || !deleteCommand.toLowerCase().contains("delete")) {
                throw Errors.error(ErrorSource.RSB, "The query cannot be executed: [DROP TABLE] is not supported.");
            }

            final TableReference tableName = table.getTable();
            // Unlike createTable, this lookup passes the statement's catalog and schema as well as
            // the table name.
            final MetadataSchema schema = this.connection.describeTable(tableName.getCatalogName(), tableName.getSchemaName(), tableName.getName());
            if (schema.getColumnCount() <= 0) {
                if (table.ifExists()) {
                    return new ResultBuilder(this.connection, null).withUpdateCount(-1).build();
                }
                throw Errors.errorFormat(ErrorSource.RSB, "The table [{0}] does not exist.", new Object[] { table.getTableName() });
            }
        }
        final Command builder = new ScriptCommand(this.connection, new ParsedQuery(tdsStatement, 1, null, null));
        try {
            this.callScript(builder, builder.getQuery(), null, 0, tablesScript, parameters, 3, CallType.CALL_TABLE_DATA);
            return new ResultBuilder(this.connection, null).withUpdateCount(0).build();
        }
        finally {
            builder.dispose();
        }
    }

    /**
     * Checks for sys_tables.rsd directly on disk under the location or among the embedded scripts,
     * instead of through readScript, and returns null when it is in neither. The operation is sent
     * as "alteroption", info:methods must contain "merge", and a missing table gives an empty
     * result set under IF EXISTS. The script runs with mode 2.
     */
    private QueryResult alterTable(final ParsedQuery parsedQuery)
            throws Exception {
        final SqlStatement tdsStatement = parsedQuery.getStatement();
        final String tablesScript = "sys_tables.rsd";
        final String scriptpath = StringUtil.combinePath(this.connection.getLocation(), "sys_tables.rsd");
        if (!StringUtil.fileExists(new File(scriptpath)) && !this.getEmbeddedScripts().contains("sys_tables.rsd")) {
            return null;
        }
        final AlterTableStatement table = tdsStatement.getAlterTable();
        final Hashtable parameters = new Hashtable();
        parameters.put("table", table.getTableName());
        parameters.put("query", tdsStatement.getText());
        final AlterCommand command = table.getCommand();
        // Only the three listed operations set "alteroption"; any other operation leaves the
        // parameter out.
        switch (command.getOperation()) {
            case ADD_COLUMN: {
                parameters.put("alteroption", "ADD COLUMN");
                break;
            }
            case ALTER_COLUMN: {
                parameters.put("alteroption", "ALTER COLUMN");
                break;
            }
            case DROP_COLUMN: {
                parameters.put("alteroption", "DROP COLUMN");
                break;
            }
        }
        putColumnDefinitions(parameters, command.getColumns(), command.getOperation() == AlterOperation.DROP_COLUMN);
        boolean skipChecks = false;
        if (this.connection.allowsUncheckedDdl("alter")) {
            skipChecks = true;
        }
        if (!skipChecks) {
            final List infoRows = this.getScriptInfo(tablesScript, true);
            final ScriptRecord infoRow = (ScriptRecord)infoRows.get(0);
            final String alterCommand = infoRow.get("info:methods");
            if (alterCommand == null || !alterCommand.toLowerCase().contains("merge")) {
                throw Errors.error(ErrorSource.RSB, "The query cannot be executed: [ALTER TABLE] is not supported.");
            }

            final TableReference tableName = table.getTable();
            final MetadataSchema schema = this.connection.describeTable(tableName.getCatalogName(), tableName.getSchemaName(), tableName.getName());
            if (schema.getColumnCount() <= 0) {
                if (table.ifExists()) {
                    return new ResultBuilder(this.connection, null).withColumns(new ColumnInfo2[0], new Vector<Vector>()).build();
                }
                throw Errors.errorFormat(ErrorSource.RSB, "The table [{0}] does not exist.", new Object[] { table.getTableName() });
            }
        }
        final Command builder = new ScriptCommand(this.connection, new ParsedQuery(tdsStatement, 1, null, null));
        try {
            this.callScript(builder, builder.getQuery(), null, 0, tablesScript, parameters, 2, CallType.CALL_TABLE_DATA);
            return new ResultBuilder(this.connection, null).withUpdateCount(0).build();
        }
        finally {
            builder.dispose();
        }
    }

    /**
     * Writes one list per attribute under a fixed lowercase key, all in the same column order, so
     * index i of every list describes column i. Key and nullable flags become the strings
     * "true"/"false"; the other values are added as they are. Example: id (key) and name give
     * columnname [id, name] and iskey ["true", "false"]. A null column list adds nothing.
     */
    private static void putColumnDefinitions(final Hashtable parameters, final ColumnList<ColumnDefinition> columns, final boolean omitDefaults) throws TdsIoException {
        if (columns != null) {
            final ArrayList columnNames = new ArrayList();
            final ArrayList dataTypes = new ArrayList();
            final ArrayList rsbDataTypes = new ArrayList();
            final ArrayList keyFlags = new ArrayList();
            final ArrayList sizes = new ArrayList();
            final ArrayList scales = new ArrayList();
            final ArrayList nullableFlags = new ArrayList();
            final ArrayList defaultValues = new ArrayList();
            final ArrayList autoIncrementFlags = new ArrayList();
            for (final ColumnDefinition c : columns) {
                columnNames.add(c.name);
                dataTypes.add(c.dataType);
                rsbDataTypes.add(c.rsbDataType);
                keyFlags.add(c.key ? "true" : "false");
                sizes.add(c.size);
                scales.add(c.scale);
                nullableFlags.add(c.nullable ? "true" : "false");
                defaultValues.add(c.defaultValue);
                autoIncrementFlags.add(c.autoIncrement);
            }
            parameters.put("columnname", columnNames);
            parameters.put("datatype", dataTypes);
            parameters.put("rsbdatatype", rsbDataTypes);
            parameters.put("iskey", keyFlags);
            parameters.put("columnsize", sizes);
            parameters.put("scale", scales);
            parameters.put("isnullable", nullableFlags);
            parameters.put("columndefault", defaultValues);
            parameters.put("autoincrement", autoIncrementFlags);
        }
    }
    
    /**
     * Turns each metadata row into a ColumnInfo2. Regular columns are kept in row order, while
     * pseudo-columns wait in a separate list and are appended with fresh ordinals by finish only
     * when hidden columns are included. Catalog and schema names carry over from one row to the
     * next.
     */
    public static class ColumnCollector implements RowCollector, AutoCloseable
    {
        private final List<ColumnInfo2> columns;
        private final List<ColumnInfo2> pseudoColumns;
        private final TypeMapper typeMapper;
        private final PropertyExtractor extractor;
        private final ArrayList<String> columnNames;
        private final String tableName;
        private final boolean includeHidden;
        private final boolean supportsMultipleSchemas;
        private final boolean supportsMultipleCatalogs;
        private final boolean normalizeSchema;
        private final boolean upperCaseNames;
        /**
         * Size used for "longvarchar" columns, configurable and defaulting to Integer.MAX_VALUE.
         */
        private final int longVarcharSize; 
        /**
         * Next ordinal for a visible column; finish keeps counting from it for pseudo-columns.
         */
        private int ordinal = 0; 
        /**
         * Starts as the connection's catalog and is overwritten by any row that names one, so
         * later rows without a BaseCatalogName inherit the last value seen; schemaName behaves the
         * same way.
         */
        private String catalogName;
        private String schemaName;

        /**
         * All connection settings are read once here and reused for every row.
         */
        public ColumnCollector(final ConnectionContext conn, final String table, final boolean includeHidden, final ArrayList<String> columnNames) {
            this.columns = new ArrayList<ColumnInfo2>();
            this.pseudoColumns = new ArrayList<ColumnInfo2>();
            this.tableName = table;
            this.includeHidden = includeHidden;
            this.columnNames = columnNames;
            final MetadataSettings settings = conn.getMetadataConfig().columnSettings();
            final ColumnFilter columnFilter = ColumnFilter.forColumns(conn);
            this.extractor = new PropertyExtractor(settings, ScriptMetadataConnection.metadataColumnNames, columnFilter);
            this.typeMapper = conn.getTypeMapper(); 
            this.supportsMultipleSchemas = conn.supports(ConnectionProperty.SupportsMultipleSchemas);
            this.supportsMultipleCatalogs = conn.supports(ConnectionProperty.SupportsMultipleCatalogs);            
            this.normalizeSchema = conn.getBoolean("Normalizeschema", false);
            this.upperCaseNames = conn.upperCaseIdentifiers();
            this.longVarcharSize = conn.getInt("defaultlongvarcharcolumnsize", Integer.MAX_VALUE);
            this.catalogName = conn.getCatalog();
            this.schemaName = conn.getSchema();
        }
        
        @Override
        public void collect(final ScriptRecord obj)
        throws TdsIoException
        {
            this.addColumn(obj);
        }
        
        public ColumnInfo2[] getColumns() {
            return this.columns.toArray(new ColumnInfo2[0]);
        }

        public void addColumn(final ScriptRecord obj)
                throws TdsIoException {
            final String typeName = obj.get("DataTypeName");
            // A null or empty DataTypeName falls back to SystemDataType.
            final String rsbDataType = (typeName != null && !StringUtil.isNullOrEmpty(typeName)) ? typeName : obj.get("SystemDataType");
            final String reftable = obj.get("References");
            // Any non-empty References value marks a foreign key, and key or foreign-key status is
            // passed to the type mapper for both size resolution and length adjustment.
            final boolean isFK = !StringUtil.isNullOrEmpty(reftable);
            final boolean isKey = StringUtil.toBoolean(obj.get("IsKey"), false);
            final boolean isRO = StringUtil.toBoolean(obj.get("IsReadOnly"), false);
            final boolean isDBGen = StringUtil.toBoolean(obj.get("IsDBGenerated"), false);
            final boolean isAutoIncrement = StringUtil.toBoolean(obj.get("IsAutoIncrement"), false);
            // Scale is taken from the first non-null of NumericScale, decimal_digits and scale;
            // precision likewise from NumericPrecision, then precision.
            String scale = obj.get("NumericScale");
            if (scale == null) {
                scale = obj.get("NumericScale");
            }
            if (scale == null) {
                scale = obj.get("decimal_digits");
            }
            if (scale == null) {
                scale = obj.get("scale");
            }
            String precision = obj.get("NumericPrecision");
            if(precision == null) {
                precision = obj.get("precision");
            }
            // A null from mapDataType marks a type this layer cannot map, which selects the first
            // branch below.
            String dataType = ScriptConnectionBase.mapDataType(rsbDataType, this.columnNames);
            String size = obj.get("ColumnSize");
            final String odbcName = "longvarchar";
            // "longvarchar" columns always take the configured size; all others parse ColumnSize,
            // with -1 when it is missing or not a number. Example: ColumnSize "255" gives 255, and
            // no ColumnSize gives -1.
            int length = StringUtil.safeEquals(odbcName, rsbDataType) ? this.longVarcharSize : ((size == null) ? -1 : StringUtil.toInt(size, -1));
            int dataLength;
            int dsScale;
            int displayLength;
            int jdbcType;
            SqlTypeInfo typeInfo;
            // Unmapped types are resolved from their raw SQL type but reported as VARCHAR with
            // scale and display length 0, and their length is adjusted by the type mapper for the
            // string type.
            if (dataType == null) {
                final int rawType = ScriptHelper.toSqlType(rsbDataType);
                jdbcType = Types.VARCHAR;
                try {
                    typeInfo = this.typeMapper.resolve(rawType, length, precision, scale, isKey || isFK);
                }
                catch (Exception e) {
                    throw Errors.wrapException(e, ErrorSource.RSB);
                }
                dsScale = 0;
                displayLength = 0;
                // Columns of unmapped types are reported as strings
                dataType = "string";
                dataLength = this.typeMapper.adjustLength(rawType, typeInfo.length, typeInfo.displayLength, dataType, isKey || isFK);
            }
            else {
                // Mapped types take their SQL type, length, scale and display length from the type
                // mapper's resolution.
                jdbcType = ScriptHelper.toSqlType(dataType);
                try {
                    typeInfo = this.typeMapper.resolve(jdbcType, length, precision, scale, isKey || isFK);
                }
                catch (Exception e2) {
                    throw Errors.wrapException(e2, ErrorSource.RSB);
                }
                dataLength = typeInfo.length;
                dsScale = typeInfo.scale;
                displayLength = typeInfo.displayLength;
            }
            // IsNullable falls back to is_nullable; with neither present a key column is
            // non-nullable and any other column nullable.
            String sAllowNulls = obj.get("IsNullable");
            if (sAllowNulls == null) {
                sAllowNulls = obj.get("is_nullable");
            }
            final boolean allowNull = StringUtil.toBoolean(sAllowNulls, !isKey);
            // IsOwnedByDB defaults to true only for a column that is both a key and read-only.
            final boolean bOwnedByDB = StringUtil.toBoolean(obj.get("IsOwnedByDB"), isKey && isRO);
            boolean bHidden = StringUtil.toBoolean(obj.get("IsHidden"), false);
            // With Normalizeschema on, a non-empty Normalized value that parses as false hides the
            // column; an empty or unparseable value leaves it visible.
            if (!bHidden && this.normalizeSchema) {
                final String colNormalized = obj.get("Normalized");
                if (!StringUtil.isNullOrEmpty(colNormalized) && !StringUtil.toBoolean(colNormalized, true)) {
                    bHidden = true;
                }
            }
            // Dropped hidden rows return before the catalog and schema update below, so they never
            // change the names inherited by later rows.
            if (!this.includeHidden && bHidden) {
                return;
            }
            // Rows update the carried catalog only when either multi-catalog or multi-schema is
            // supported, and the schema only under multi-schema support.
            if (this.supportsMultipleSchemas || this.supportsMultipleCatalogs) {
                if (obj.get("BaseCatalogName") != null) {
                    this.catalogName = obj.get("BaseCatalogName");
                }
                if (this.supportsMultipleSchemas && obj.get("BaseSchemaName") != null) {
                    this.schemaName = obj.get("BaseSchemaName");
                }
            }
            // A row without a TableName is attributed to the table this collector was created for.
            String tName = obj.get("TableName");
            if (tName == null) {
                tName = this.tableName;
            }

            String colName = obj.get("ColumnName");
            // Upper-casing also rewrites the carried catalog and schema fields, so the upper-case
            // form persists into later rows.
            if (this.upperCaseNames) {
	            if (this.catalogName != null) {
	            	catalogName = catalogName.toUpperCase();
	            }
	            if (this.schemaName != null) {
	            	schemaName = schemaName.toUpperCase();
	            }
	            if (tName != null) {
	            	tName = tName.toUpperCase();
	            }
	            if (colName != null) {
	            	colName = colName.toUpperCase();
	            }	            
            }
            
            // Hidden columns get ordinal 0 and do not advance the visible column count
            int colOrdinal = 0;
            // Example: rows visible, hidden, visible get ordinals 0, 0 and 1.
            if (!bHidden) {
            	colOrdinal = this.ordinal++;
            }
           
            final int discoveredJavaType = ScriptHelper.toJavaType(dataType);
            final String colRemarks = obj.get("Description");
            final PropertyBag customProps = this.extractor.extract(obj);
            final ColumnInfo2 cinfo = ColumnInfo2.create(colOrdinal, this.catalogName, this.schemaName, tName, colName, jdbcType, discoveredJavaType, dataLength, dsScale, displayLength, isDBGen, bOwnedByDB, bHidden, allowNull, isRO, isKey, isAutoIncrement, colRemarks, reftable, customProps);
            this.add(cinfo);
        }

        
        /**
         * Pseudo-columns are held back so they end up after every regular column.
         */
        public void add(final ColumnInfo2 cinfo) {
            if (cinfo.isPseudo()) {
                this.pseudoColumns.add(cinfo);
            }
            else {
                this.columns.add(cinfo);
            }
        }
        
        /**
         * Runs from close. Without includeHidden the pseudo-columns are discarded; with it they
         * are appended with ordinals continuing after the last visible column, e.g. after ordinals
         * 0 to 4 the first pseudo-column gets 5.
         */
        public void finish() {
            if (this.includeHidden) {
                for (final ColumnInfo2 ci : this.pseudoColumns) {
                    final ColumnInfo2 noPseudoCi = ColumnInfo2.withOrdinal(ci, this.ordinal++);
                    this.columns.add(noPseudoCi);
                }
            }
        }

		/**
		 * finish must run before the extractor is released, and getColumns reflects pseudo-columns
		 * only after this call.
		 */
		@Override
		public void close() 
		{			
			finish();
			extractor.release();
		}
    }
    
    /**
     * Writes "<table>.rsd" under the connection location by running the CreateSchema.rsb script,
     * creating the directory first when it is missing. Tables whose schema already comes from
     * script info are skipped. Schema and catalog names are sent only under multi-schema or
     * multi-catalog support, falling back to the connection's "schema" and "catalog" properties
     * when empty. A failing script is only logged as a warning, so one table cannot stop a
     * generation round.
     */
    private void generateSchemaFile(String catalogName, String schemaName, String tableName) throws TdsIoException {
        this.connection.trace(2048, "CREATE SCHEMA");
        final String createSchemaScript = "CreateSchema";
        final String scriptFilename = tableName + "." + "rsd";
        try {
            if(ScriptHelper.getSchemaSource(this.connection.getLocation(), this.getEmbeddedScripts(), tableName) == SchemaOrigin.FROM_SCRIPTINFO) {
                return;
            }
        }
        catch (Exception e) {	
            // if the origin cannot be determined, the schema file is generated anyway
        }     
        final Hashtable scriptParameters = new Hashtable();
        final String outKeyString = "FileName";        
        String outScriptPath = this.connection.getLocation();
        if (!StringUtil.pathExists(outScriptPath)) {
            StringUtil.makeDirectories(outScriptPath);
        }
        scriptParameters.put("TableName", tableName);
        scriptParameters.put(outKeyString, StringUtil.combinePath(outScriptPath , scriptFilename));

        if (this.connection.supports(ConnectionProperty.SupportsMultipleSchemas)) {
        	if (StringUtil.isNullOrEmpty(schemaName))
        		schemaName = this.connection.getProperty("schema");
            if (!StringUtil.isNullOrEmpty(schemaName)) 
                scriptParameters.put("SchemaName", schemaName);
        }
        if (this.connection.supports(ConnectionProperty.SupportsMultipleCatalogs)) {
        	if (StringUtil.isNullOrEmpty(catalogName))
        		catalogName = this.connection.getProperty("catalog");
            if (!StringUtil.isNullOrEmpty(catalogName)) 
                scriptParameters.put("CatalogName", catalogName);
        }
        try {            
            this.callScript(null, null, null, 0, createSchemaScript + "."+"rsb", scriptParameters, 1, CallType.CALL_TABLE_DATA);           
        }
        catch (Exception ex) {
            this.connection.log(0, LogLevel.WARNING, StringUtil.errorMessage(ex));
        }
    }

    /**
     * Tables and views are listed separately; a failed listing is logged as an error and leaves
     * that list empty, so generation continues with the other. Only entries typed TABLE from the
     * table list and VIEW from the view list (case-insensitive) get a schema file.
     */
    private void generateSchemaFiles(final String catalog, final String schema) throws TdsIoException {
        TableList tables = new TableList();
        TableList views = new TableList();
        try {
            tables = this.connection.getTables(catalog, schema, null, false);
        }
        catch (Exception e) {
            this.connection.getLogger().log(0, LogLevel.ERROR, e);
        }
        try {
            views = this.connection.getViews(catalog, schema, null, false);
        }
        catch (Exception e) {
             this.connection.getLogger().log(0, LogLevel.ERROR, e);
        }
        for (int i = 0; i < tables.size(); i++) {
            final TableInfo tbl = tables.get(i);
            if(StringUtil.safeEqualsIgnoreCase("TABLE", tbl.getTableType())) {
                this.generateSchemaFile(tbl.getCatalogName(), tbl.getSchemaName(), tbl.getTableName());
            }
        }
        for (int i = 0; i < views.size(); i++) {
            final TableInfo view = views.get(i);
            if(StringUtil.safeEqualsIgnoreCase("VIEW", view.getTableType())) {
                this.generateSchemaFile(view.getCatalogName(), view.getSchemaName(), view.getTableName());
            }
        }
    }    

    /**
     * Builds a flat list of alternating names and values from the first value of each key,
     * skipping keys whose first value is null. Example: A="1", B=null, C="x" gives [A, 1, C, x].
     */
    private static List<String> collectProperties(final ScriptRecord record) throws TdsIoException {
    	final String cols[] = record.keys();
    	final List<String> props = new ArrayList<String>();
    	for(final String col: cols) {
    		if (record.getAt(col, 0) != null) {
    			props.add(col);
    			props.add(record.getAt(col, 0));
    		}
    	}

    	return props;
    }
    
	/**
	 * Turns table rows into TableInfo objects, dropping rows whose type, catalog or schema does
	 * not match the request and computing a SupportGetDeleted flag for each remaining table.
	 */
	public static class TableCollector implements RowCollector, AutoCloseable
    {
        private final List<TableInfo> tables;
        private final ConnectionContext connection;
        private final PropertyExtractor extractor;
        private final HashSet<String> skipGetDeletedTables;
        private final String catalogName;
        private final String schemaName;
        private final String[] tableTypes;
        
        /**
         * The ReplicationSkipGetDeleted list is lower-cased once here so later lookups ignore
         * case.
         */
        public TableCollector(final ConnectionContext connection, final String catalogName, final String schemaName, final String[] tableTypes) {
            this.tables = new ArrayList<TableInfo>();
            this.skipGetDeletedTables = new HashSet<String>();
            this.connection = connection;
            this.catalogName = catalogName;
            this.schemaName = schemaName;
            this.tableTypes = tableTypes;
            final MetadataSettings settings = connection.getMetadataConfig().tableSettings();
            final ColumnFilter tableColFilter = ColumnFilter.forTables(connection);
            this.extractor = new PropertyExtractor(settings, null, tableColFilter);
            for (final String skippedTable : connection.getList(ConnectionProperty.ReplicationSkipGetDeleted)) {
                this.skipGetDeletedTables.add(skippedTable.toLowerCase());
            }
        }
        
        @Override
        public void collect(final ScriptRecord obj)
        throws TdsIoException
        {
            this.addTable(obj);
        }
        
        public TableInfo[] getTables() {
            return this.tables.toArray(new TableInfo[0]);
        }

        /**
         * When table types were requested, rows with an empty type or a type not in the list are
         * dropped. Catalog and schema are compared ignoring case and only when both sides are
         * non-null. SupportGetDeleted defaults to true and is forced to false for tables named in
         * the skip list. Example: skip list "Orders" with a row for "ORDERS" gives "false".
         */
        public void addTable(final ScriptRecord row)
        throws TdsIoException
        {
            String tableType = row.get("TableType");
            if (this.tableTypes != null && (StringUtil.isNullOrEmpty(tableType) || !StringUtil.arrayContains(this.tableTypes, tableType))) {
                return;
            }
            final String baseCatalog = row.get("BaseCatalogName");
            final String baseSchema = row.get("BaseSchemaName");
            final String tableName = row.get("TableName");
            final String descr = row.get("Description");
            final boolean isHidden = StringUtil.toBoolean(row.get("IsHidden"), false);
            boolean matchCatalog = true;
            if (this.catalogName != null && baseCatalog != null && !this.catalogName.equalsIgnoreCase(baseCatalog)) {
                matchCatalog = false;
            }
            boolean matchSchema = true;
            if (this.schemaName != null && baseSchema != null && !this.schemaName.equalsIgnoreCase(baseSchema)) {
                matchSchema = false;
            }
            if (!matchCatalog || !matchSchema) {
                return;
            }
            boolean supportGetDeleted = StringUtil.toBoolean(row.get("SupportGetDeleted"), true);
            supportGetDeleted = (supportGetDeleted && !this.skipGetDeletedTables.contains(StringUtil.lowerCase(tableName)));
            final Hashtable dims = new Hashtable();
            dims.put("SupportGetDeleted", supportGetDeleted ? "true" : "false");
            // The flag is handed to the extractor as an extra "SupportGetDeleted" value alongside
            // the row's own fields.
            final PropertyBag prop = this.extractor.extractWith(row, dims);
            final TableInfo info = new TableInfo(isHidden, ScriptConnectionBase.catalogFor(this.connection, baseCatalog), ScriptConnectionBase.schemaFor(this.connection, baseSchema), tableName, tableType, null, descr, prop);
            this.tables.add(info);
        }
        
        /**
         * Releases the extractor; tables already collected stay readable through getTables.
         */
        @Override
        public void close() {
            this.extractor.release();
        }
    }
	    
	    /**
	     * Collector factory for queryTables: each created TableCollector applies the same catalog,
	     * schema and type filters given here.
	     */
	    public static class TablesQuery extends CollectorFactory
	    {
	        private final ConnectionContext connection;
	        private final String catalogName;
	        private final String schemaName;
			private final String[] tableTypes;
	        
			public TablesQuery(final ConnectionContext connection, final String catalogName, final String schemaName, final String[] tableTypes) {
	            this.connection = connection;
	            this.catalogName = catalogName;
	            this.schemaName = schemaName;
				this.tableTypes = tableTypes;
	        }
	        
	        @Override
	        public RowCollector createCollector() {
	            return new TableCollector(this.connection, this.catalogName, this.schemaName, tableTypes);
	        }
	        
	        /**
	         * Casts the current collector to TableCollector before closing it, so it relies on
	         * that collector having come from createCollector.
	         */
	        @Override
	        public void release() {
	            ((TableCollector)this.getCollector()).close();
	        }
	    }
	    
	    /**
	     * Collector factory for queryColumns; every collector it creates shares the table name,
	     * hidden-column setting and type list given here.
	     */
	    public static class ColumnsQuery extends CollectorFactory
	    {
	        private final ConnectionContext connection;
	        private final String tableName;
	        private final boolean includeHidden;
	        private final ArrayList<String> columnNames;
	        
	        public ColumnsQuery(final ConnectionContext connection, final String tableName, final boolean includeHidden, final ArrayList<String> columnNames) {
	            this.connection = connection;
	            this.tableName = tableName;
	            this.includeHidden = includeHidden;
	            this.columnNames = columnNames;
	        }
	        
	        @Override
	        public RowCollector createCollector() {
	            return new ColumnCollector(this.connection, this.tableName, this.includeHidden, this.columnNames);
	        }
	        
	        /**
	         * Closing the collector runs its finish step, which is what appends pseudo-columns
	         * when hidden columns are included.
	         */
	        @Override
	        public void release() {
	            ((ColumnCollector)this.getCollector()).close();
	        }
	    }

}
