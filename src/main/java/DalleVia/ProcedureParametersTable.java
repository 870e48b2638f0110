/*
 * Serves the procedure-parameters system table: initialize declares its 24 columns, and
 * enumerateRows turns parameter metadata from the adapter into one row per parameter. Filter
 * values come from the query criteria. Procedure parameters are fetched first, and function
 * parameters are optionally merged in and re-sorted. Each parameter is written into a value vector
 * whose positions match the merged column list, adapter-specific extra columns included.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

// System table listing the parameters of procedures
class ProcedureParametersTable extends SystemTable {
    public ProcedureParametersTable() throws Exception {
        super("sys_procedureparameters");
    }

    @Override
    public void initialize() throws Exception {
        // Array positions must equal the ordinals given to each column, because enumerateRows
        // writes values by those same indexes; columns 19, 20 and 23 come from inputColumn and get
        // no value in enumerateRows, so they stay null in every row.
        columns = new ColumnInfo2[24];
        columns[0] = stringColumn(0, "CatalogName", 255);
        columns[1] = stringColumn(1, "SchemaName", 255);
        columns[2] = stringColumn(2, "ProcedureName", 512);
        columns[3] = stringColumn(3, "ColumnName", 512);
        columns[4] = intColumn(4, "Direction");
        columns[5] = intColumn(5, "DataType");
        columns[6] = stringColumn(6, "DataTypeName", 32);
        columns[7] = intColumn(7, "NumericPrecision");
        columns[8] = intColumn(8, "Length");
        columns[9] = intColumn(9, "NumericScale");
        columns[10] = boolColumn(10, "IsNullable");
        columns[11] = boolColumn(11, "IsRequired");
        columns[12] = boolColumn(12, "IsArray");
        columns[13] = stringColumn(13, "Description", 512);
        columns[14] = intColumn(14, "Ordinal");
        columns[15] = stringColumn(15, "Values", 2000);
        columns[16] = boolColumn(16, "SupportsStreams");
        columns[17] = boolColumn(17, "IsPath");
        columns[18] = stringColumn(18, "Default", 2000);
        columns[19] = inputColumn(19, "IsOdbcTypeCode", true);
        columns[20] = inputColumn(20, "IncludeResultColumns", true);
        columns[21] = stringColumn(21, "SpecificName", 255);
        columns[22] = boolColumn(22, "IsCDataProvided");
        columns[23] = inputColumn(23, "IncludeFunctions", true);

        super.initialize();
    }

    @Override
    protected SystemTableKind getTableType() {
        return SystemTableKind.CustomizedProcedureParameters;
    }

    @Override
    public List<RequestParams> enumerateRows(DataAdapter adapter, RowsetContext rowsetContext,
            TableSpec table, ParameterList params)
            throws Exception {
        // Assumes the adapter is a MetadataAdapter whose metadata is a DatabaseMetadata; otherwise
        // these casts throw ClassCastException.
        DatabaseMetadata metaData = (DatabaseMetadata) ((MetadataAdapter) adapter).getMetadata();
        String catalogName = getCriteriaValue(table, "CatalogName", params);
        String schemaName = getCriteriaValue(table, "SchemaName", params);
        String procName = getCriteriaValue(table, "ProcedureName", params);
        SystemTable.Criteria colNames = getCriteria(table, "ColumnName", params);
        boolean isOdbcTypeCode = StringUtil.toBoolean(getCriteriaValue(table, "IsOdbcTypeCode", params), false);
        boolean includeSpResultColumns = metaData.getBooleanProperty("IncludeSpResultColumns", false);
        // An explicit IncludeResultColumns criterion wins; when it is absent, the connection's
        // IncludeSpResultColumns property is the default.
        boolean includeResultColumns = StringUtil.toBoolean(getCriteriaValue(table, "IncludeResultColumns", params), includeSpResultColumns);
        boolean includeFunctions = StringUtil.toBoolean(getCriteriaValue(table, "IncludeFunctions", params), false);
        ProcedureColumnInfo[] parameters = null;

        // The fetch options are fixed, except includeResultColumns, which depends on the request;
        // includeSpResultColumns always stays false.
        ProcedureColumnOptions procedureOptions = new ProcedureColumnOptions();
        procedureOptions.includeAllResults = true;
        procedureOptions.includeSpResultColumns = false;
        procedureOptions.includeResultColumns = false;
        procedureOptions.includeDefaultValue = true;
        procedureOptions.includeStdOut = true;
        procedureOptions.includeReservedParams = true;
        if (includeResultColumns)
            procedureOptions.includeResultColumns = true;

        try {
            parameters = metaData.getProcedureColumns(catalogName, schemaName, procName, procedureOptions);
        } catch (Exception e) {
            // Errors the helper says to rethrow propagate, and an unsupported operation yields an
            // empty result; any other error is dropped and parameters stays null.
            if (shouldRethrow(adapter, rowsetContext, e))
                throw e;
            else if (ErrorBuilder.isUnsupportedOperation(e))
                return new ArrayList();
        }

        if (includeFunctions) {
            FunctionColumnOptions functionOptions = new FunctionColumnOptions();
            functionOptions.includeAllResults = true;
            functionOptions.includeSpResultColumns = false;
            functionOptions.includeResultColumns = true;
            functionOptions.includeDefaultValue = true;
            ProcedureColumnInfo[] functionParameters = null;
            try {
                functionParameters = metaData.getFunctionColumns(catalogName, schemaName, 
                        procName, functionOptions);
            } catch (Exception e) {
                // Functions get the same handling, except that an unsupported-operation error
                // keeps the procedure rows already fetched.
                if (shouldRethrow(adapter, rowsetContext, e))
                    throw e;
                else if (ErrorBuilder.isUnsupportedOperation(e) && parameters == null)
                    return new ArrayList();
            }

            // merge procedure and function parameters, then sort them
            ColumnInfoSorter sorter = new ColumnInfoSorter();
            // Either array may be null or empty after a dropped error, so only non-empty ones are
            // merged; if both are empty, parameters keeps its earlier value.
            if (parameters != null && parameters.length > 0)
              sorter.addAll(parameters);
            if (functionParameters != null && functionParameters.length > 0)
              sorter.addAll(functionParameters);
            
            if (!sorter.isEmpty()) {
                // Re-sorts the combined list by the sorter's key 2 instead of leaving procedure
                // and function entries as two separate blocks.
                sorter.setSortKey(2);
                sorter.sort();
                parameters = sorter.toArray();
            }
        }


        List rows = null;

        // A null parameters, from a dropped error or from no metadata, produces an empty list rather
        // than null.
        if (parameters == null)
            rows = new ArrayList();
        else {
            rows = new ArrayList();


            ExtraColumn[] extra = getExtraColumns(adapter);
            // Extra columns are appended after the fixed ones, so row vectors must be sized from
            // allColumns, not from columns.
            ColumnInfo2[] allColumns = mergeColumns(columns, extra);
            HashMap colNumbers = buildColumnIndex(allColumns);

            for (int i = 0; i < parameters.length; i++) {
                ProcedureColumnInfo info = parameters[i];
                Vector values = new Vector(allColumns.length);
                // setSize fills every slot with null so the indexed set calls below do not throw;
                // slots never set stay null.
                values.setSize(allColumns.length);

                boolean include = true;
                // A ColumnName pattern takes precedence over an exact value, which is compared
                // case-insensitively; with neither criterion, every parameter is kept.
                if (colNames.pattern != null)
                    include = StringUtil.matchesPattern(colNames.pattern, info.getColumnName());
                else if (colNames.value != null)
                    include = StringUtil.equalsIgnoreCase(colNames.value, info.getColumnName());

                if (include) {
                    values.set(0, info.getCatalog());
                    values.set(1, info.getSchema());
                    values.set(2, info.getProcedureName());
                    values.set(3, info.getColumnName());
                    values.set(4, info.getDirection() + "");
                    // With IsOdbcTypeCode true, the driver type goes through toOdbcTypeCode before
                    // it is turned into a string.
                    values.set(5, "" + (isOdbcTypeCode ? toOdbcTypeCode(info.getDataType()) : info.getDataType()));
                    values.set(6, info.getDataTypeName());
                    values.set(7, "" + info.getPrecision());
                    values.set(8, "" + info.getLength());
                    values.set(9, "" + info.getScale());
                    values.set(10, "" + info.getNullable());
                    values.set(11, "" + info.getRequired());
                    // Flags read from parameter properties default to false when absent and are
                    // stored as the strings true or false.
                    values.set(12, 
                            StringUtil.toBoolean(info.getProperty("IsArray"), false)
                            ?
                            "true" : "false");
                    values.set(13, info.getDescription());
                    values.set(14, info.getOrdinal() + "");
                    values.set(15, info.getProperty("values"));
                    // True when the parameter streams in either direction, input or output.
                    values.set(16,
                         (StringUtil.toBoolean(info.getProperty("StreamInput"), false)
                            ||
                            StringUtil.toBoolean(info.getProperty("StreamOutput"), false)) ?
                            "true" : "false");
                    values.set(17, StringUtil.toBoolean(info.getProperty("IsPath"), false) ?
                            "true" : "false");
                    values.set(18, info.getProperty("default"));
                    // Falls back to the procedure name when no specific name is reported.
                    String specificName = info.getSpecificName();
                    if (specificName == null)
                        specificName = info.getProcedureName();
                    values.set(21, specificName);
                    values.set(22, StringUtil.toBoolean(info.getProperty("IsCDataProvided"), false) ?
                            "true" : "false");
                    fillExtraColumns(extra, values, info);

                    CatalogRow crow = 
                        new CatalogRow("", new RowData(false, colNumbers, values, null));
                    EnumerationRow erow = new EnumerationRow(crow, true);
                    rows.add(erow);
                }
            }
        }
        
        return rows;
    }
}
