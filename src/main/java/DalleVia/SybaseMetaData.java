/*
 * Answers catalog, table, column, procedure and parameter metadata requests by reading script
 * files from a script repository and merging in results from the delegate provider when one is
 * set. Table scripts (.rsd) yield tables and columns, procedure scripts (.rsb) yield procedures
 * and their parameters, and standard table rows are added when the built-in script bit is enabled.
 * Which script sources are searched comes from the getScriptTypes bitmask, which is recomputed
 * from connection settings on every call. getScriptResult looks up a statement's script info,
 * which is cached in the statement's properties under "@scriptinfo", validates stored procedure
 * arguments, builds the argument table and runs the script. When no procedure script applies, it
 * falls back to the delegate or raises an error. Lifecycle and transaction calls such as commit,
 * flush and close are forwarded to the delegate and do nothing without one.
 */
package DalleVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * One instance serves as metadata provider, cursor provider and catalog selector for one
 * connection. Script-derived entries are keyed by a lower-cased catalog.schema.name, and delegate
 * entries with a key already taken by a script are dropped from table lists.
 */
public class SybaseMetaData extends ScriptMetaDataBase implements MetaDataProvider, CursorProvider, CatalogSelector {

    /**
     * Shared by all instances and filled lazily by initReservedKeys. It lists the info: attribute
     * names that collectColumns already maps onto ColumnInfo2 fields, so those names are not
     * copied again into a column's extra properties.
     */
    private static String[] reservedKeys;

    /**
     * Read once in the constructor. When true, a caller-supplied catalog (or schema, for the next
     * field) replaces the connection default for tables that declare none of their own.
     */
    private boolean supportsMultipleCatalogs;
    private boolean supportsMultipleSchemas;


    /**
     * conn must be a ProviderConnection, because the casts throw ClassCastException for any other
     * type. Both support flags default to false when the connection does not set them.
     */
    public SybaseMetaData(BaseConnection conn, Tracer tracer) {

        super((ProviderConnection) conn, tracer);

        supportsMultipleCatalogs = ((ProviderConnection) conn).getFlag(ProviderProperty.SupportsMultipleCatalogs, false);
        supportsMultipleSchemas = ((ProviderConnection) conn).getFlag(ProviderProperty.SupportsMultipleSchemas, false);
    }


        /**
         * Reports true when no delegate is set; otherwise the delegate's answer is returned.
         */
        @Override
        public boolean isAvailable() throws Exception
	{
		if (delegate != null)
			return delegate.isAvailable();

		return true;
	}

        /**
         * The enabled state, flush, commit and rollback are forwarded to the delegate; none of
         * them affects the script repository.
         */
        @Override
        public void setEnabled(boolean enabled) throws Exception
	{
		if (delegate != null)
			delegate.setEnabled(enabled);
	}

        @Override
        public void flush() throws Exception
	{
		if (delegate != null)
			delegate.flush();
	}

        @Override
        public void commit() throws Exception
	{
		if (delegate != null)
			delegate.commit();
	}

        @Override
        public void rollback() throws Exception
	{
		if (delegate != null)
			delegate.rollback();
	}

        /**
         * Returns -1 as the row limit when there is no delegate to ask.
         */
        @Override
        public int getMaxRows() throws Exception
	{
		if	(delegate != null)
			return delegate.getMaxRows();
                    return -1;
	}

        @Override
        public void setMaxRows(int maxrows) throws Exception
	{
		if	(delegate != null)
			delegate.setMaxRows(maxrows);
	}

        @Override
        public void reset() throws Exception
	{
	}

	/**
	 * Catalogs and schemas come only from the delegate. Without one, each call fails with an
	 * "Invalid object name" error that names Catalog or Schema.
	 */
	@Override
	public  CatalogInfo[] getCatalogs() throws Exception
	{
		if (delegate != null)
			return delegate.getCatalogs();

		throw ErrorFactory.createFormatted(ErrorSource.RSB, "Invalid object name '{0}'.", new Object[]{"Catalog"});
	}

        @Override
        public SchemaInfo[] getSchemas(String catalog) throws Exception
	{
		if (delegate != null)
			return delegate.getSchemas(catalog);

		throw ErrorFactory.createFormatted(ErrorSource.RSB, "Invalid object name '{0}'.", new Object[]{"Schema"});
	}

        /**
         * Scripts are read unless the metadata mode prefers the delegate and a delegate exists.
         * collectTables also appends delegate tables whose keys are not already taken, so the
         * script path returns a superset of the delegate path.
         */
        @Override
        public TableInfo[] getTables(String catalog,String schema,String table,String[] types) throws Exception
	{
            if(!connection.getMetadataMode().prefersDelegate()||delegate==null)
            {
                return collectTables(catalog,schema,table,types);
            }
            return delegate.getTables(catalog ,schema,table,types);
	}

        /**
         * Unless the delegate is preferred and present, columns come from table scripts first.
         * With a table name, a single matching "<table>.rsd" is returned on its own. Without one,
         * every .rsd script is scanned when full column metadata is requested, and delegate
         * columns are merged in by key.
         */
        @Override
        public ColumnInfo2[] getColumns(String catalog,String schema,String table,String column) throws Exception
	{
            if(!connection.getMetadataMode().prefersDelegate()||delegate==null)
            {
                // Get generate schema files from connection attribute
                String sGenerateSchemaFiles = connection.getSetting("GenerateSchemaFiles");
                // This underscore setting forces the "Never" behaviour even when
                // GenerateSchemaFiles has a value, so no lock is taken.
                boolean bIgnoreGenerateSchemaFiles = connection.getBooleanSetting(  "_ignore_generateschemafiles", false    );
                if (StringUtil.isNullOrEmpty( sGenerateSchemaFiles) || bIgnoreGenerateSchemaFiles)
                        sGenerateSchemaFiles = "Never";   // Default if attribute not set or ignored
                boolean lockTaken= false;

                // Locking is only attempted when schema files may be generated, and only when the
                // lock reports an owner. lockTaken records whether the finally block must unlock.
                if (!StringUtil.sameValue("Never", sGenerateSchemaFiles))
                {
                    if (getSchemaFileLock().getOwner() != null)
                    {
                        getSchemaFileLock().lock();
                        lockTaken= true;
                    }
                }

                // allColumns gathers script columns, and cols indexes them by columnKey so that
                // delegate columns for the same catalog.schema.table.column can be skipped later.
                // Both stay null when no script column is found.
                List allColumns = null;
                Hashtable cols = null;


                try
                {
                    // This bitmask limits which script sources findScript may return; see
                    // getScriptTypes.
                    int scriptTypes = getScriptTypes();

                    if(table==null)
                    {
                        // The full scan runs only when the QueryFullMetadata value lists
                        // "Columns". Otherwise this branch collects nothing and the delegate
                        // answers alone below.
                        if (StringUtil.indexOf((String[])connection.getValue(ProviderProperty.QueryFullMetadata), "Columns") > -1)
                        {
                            ScriptRepository repo =getScriptRepository();
                            allColumns =new ArrayList();
                            List<AttributeSet> list = repo.listScripts();
                            for (AttributeSet file:list)
                            {
                                // Only table scripts are considered, matched by a case-insensitive
                                // ".rsd" suffix on the listed file name.
                                String name = file.get("rsb:filename");
                                if (!StringUtil.endsWith(name, ".rsd", true))
                                    continue;

                                ScriptFile s =repo.findScript(name, scriptTypes);
                                // isInternal checks the raw header text. The next check reads
                                // other:isinternal from the first parsed attribute set, so either
                                // marker excludes the script.
                                if(s!=null&&!isInternal(s))
                                {
                                    List attrs = repo.getAttributes(s);
                                    if ((attrs != null) && (attrs.size() > 0))
                                    {
                                            String internal = ((AttributeSet)attrs.get(0)).get("other:isinternal");
                                            if (StringUtil.toBoolean(internal, false))
                                                continue;

                                            // Catalog, schema and the table name reported for the
                                            // columns are all read from the first attribute set of
                                            // the script.
                                            String scriptCatalog = ((AttributeSet)attrs.get(0)).get("other:catalog");
                                            String scriptSchema = ((AttributeSet)attrs.get(0)).get("other:schema");
                                            String scriptTable = ((AttributeSet)attrs.get(0)).get("info:name");

                                            // A script is skipped only when both the requested
                                            // value and the script's value are non-empty and
                                            // differ ignoring case; an empty value on either side
                                            // matches. Example: catalog "Sales" against a script
                                            // with no other:catalog keeps the script.
                                            if (((!StringUtil.isNullOrEmpty(catalog)) && (!StringUtil.isNullOrEmpty(scriptCatalog)) && (!StringUtil.equalsIgnoreCase(catalog, scriptCatalog))) ||
                                                    ((!StringUtil.isNullOrEmpty(schema)) && (!StringUtil.isNullOrEmpty(scriptSchema)) && (!StringUtil.equalsIgnoreCase(schema, scriptSchema))))
                                            {
                                                continue;
                                            }

                                            // collectColumns appends to allColumns, so columns
                                            // from all scanned scripts accumulate in one list in
                                            // scan order.
                                            collectColumns(scriptCatalog, scriptSchema, scriptTable, attrs, allColumns);

                                            // The key index is rebuilt from every column gathered
                                            // so far after each script. After the loop it
                                            // therefore covers all script columns, not just the
                                            // last script's.
                                            if (allColumns.size() > 0)
                                            {
                                                    cols = new Hashtable();
                                                    for (ColumnInfo2 col : (List<ColumnInfo2>) allColumns)
                                                    {
                                                        cols.put(columnKey(col), col);
                                                    }
                                            }

                                    }

                                }

                            }

                        }

                    }
                    else
                    {
                        // The single-table lookup uses the exact file name "<table>.rsd" and does
                        // no scan.
                        StringBuilder sbTable = new StringBuilder();
                        sbTable.append(table).append(".").append("rsd");

                        ScriptRepository repo = getScriptRepository();

                        ScriptFile s =repo.findScript(sbTable.toString(), scriptTypes);
                        if(s!=null&&!isInternal(s))
                        {
                            List attrs = repo.getAttributes(s);

                            if ((attrs != null) && (attrs.size() > 0))
                            {
                                    String internal = ((AttributeSet)attrs.get(0)).get("other:isinternal");
                                    if (!StringUtil.toBoolean(internal, false))
                                    {
                                        String scriptCatalog = ((AttributeSet)attrs.get(0)).get("other:catalog");
                                        String scriptSchema = ((AttributeSet)attrs.get(0)).get("other:schema");
                                        // A script without its own schema takes the requested
                                        // schema, so the schema test below passes for it.
                                        if (StringUtil.isNullOrEmpty(scriptSchema))
                                                scriptSchema = schema;

                                        // This is the inverse of the scan filter: the script
                                        // matches when catalog and schema are each empty on one
                                        // side or equal ignoring case.
                                        if (((StringUtil.isNullOrEmpty(catalog)) || (StringUtil.isNullOrEmpty(scriptCatalog)) || (StringUtil.equalsIgnoreCase(catalog, scriptCatalog))) &&
                                                ((StringUtil.isNullOrEmpty(schema)) || (StringUtil.isNullOrEmpty(scriptSchema) )|| (StringUtil.equalsIgnoreCase(schema, scriptSchema))))
                                        {
                                                // A matching single-table script answers on its own;
                                                // the delegate is not consulted. The finally block
                                                // still runs on this return.
                                                allColumns =new ArrayList();
                                                collectColumns(scriptCatalog, scriptSchema, table, attrs, allColumns);
                                                ColumnInfo2[] tables = new ColumnInfo2[allColumns.size()];
                                                allColumns.toArray(tables);
                                                return tables;
                                        }
                                    }
                            }
                        }
                    }


                }

                finally
                {
                    // Runs on the early return above as well, so a lock taken before the try is
                    // released on every exit from it.
                    if (lockTaken)
                        getSchemaFileLock().unlock();
                }

                // The delegate is asked with the original arguments, including the column filter,
                // whether or not scripts produced columns.
                ColumnInfo2[] lRet = null;
                if (delegate != null)
                        lRet = delegate.getColumns(catalog, schema, table, column);
                // When scripts produced columns, delegate columns are appended after them and any
                // delegate column whose key is already indexed is skipped. Without a key index,
                // every delegate column is appended.
                if ((allColumns != null) && (allColumns.size() > 0))
                {
                        if ((lRet != null) && (lRet.length > 0))
                        for (int i = 0; i < lRet.length; i++) {
                                if (cols != null)
                                {
                                        if (!cols.containsKey(columnKey(lRet[i])))
                                                allColumns.add(lRet[i]);
                                }
                                else
                                {
                                        allColumns.add(lRet[i]);
                                }
                        }
                        ColumnInfo2[] columns = new ColumnInfo2[allColumns.size()];
                        allColumns.toArray(columns);
                        return columns;
                }
                // Never return null
                if (lRet == null) {
                        lRet = new ColumnInfo2[0];
                }
                return lRet;        
            }
            // Delegate-preferred path: scripts are not read at all, and the delegate's result is
            // returned as is.
            return delegate.getColumns(catalog ,schema, table, column);
	}

        /**
         * Primary keys and index info come only from the delegate, and these two return null
         * rather than an empty array when no delegate is set.
         */
        @Override
        public PrimaryKeyInfo[] getPrimaryKeys(String catalog,String schema,String table) throws Exception
	{
		if (delegate != null)
			return delegate.getPrimaryKeys(catalog ,schema,table);

		return null;
	}

        @Override
        public ForeignKeyInfo[] getIndexInfo(String catalog,String schema,String table,int unique) throws Exception
	{
		if (delegate != null)
			return delegate.getIndexInfo(catalog ,schema,table,unique);

		return null;
	}

        /**
         * Unlike the two methods above, this one returns an empty array without a delegate.
         */
        @Override
        public IndexInfo[] getTablePrivileges(String catalog,String schema,String table) throws Exception
	{
		if (delegate != null)
			return delegate.getTablePrivileges(catalog ,schema,table);

		return new IndexInfo[0];
	}

        /**
         * Lists procedure scripts (.rsb), unless the host options disable them, as ProcedureInfo
         * entries filtered by name. Delegate procedures are appended after them without
         * de-duplication.
         */
        @Override
        public ProcedureInfo[] getProcedures(String catalog,String schema,String name) throws Exception
	{
            ArrayWrapper procs =new ArrayWrapper();



            // When script procedures are disabled, only the delegate's procedures are returned.
            if (!(scriptHost.getOptions().disablesScriptProcedures()))
            {
                ScriptRepository repo = getScriptRepository();

                List<AttributeSet> list = repo.listScripts();
                int scriptTypes = getScriptTypes();
                // With this flag set and both catalog and schema supplied, each procedure is
                // reported once under the caller's catalog and schema. Otherwise it is reported
                // once per SchemaInfo from getSchemaInfos.
                boolean userInput = connection.getFlag(ProviderProperty.UseInputCatAndScheInProcedures, false );
                // Fetched on first need and reused for every later script in the loop.
                SchemaInfo [] schemaInfos = null;
                for (AttributeSet file:list)
                {
                    String fileName = file.get("rsb:filename");
                    if (!StringUtil.endsWith(fileName, ".rsb", true))
                        continue;

                    ScriptFile s =repo.findScript(fileName, scriptTypes);
                    if(s!=null)
                    {
                        // Every .rsb script that findScript returns is compiled to read its title,
                        // description and properties, even if its name will not match.
                        ScriptInfo script = repo.compile(s).definition.getInfo();

                        if (script != null)
                        {
                            String procname = null;

                             // Kind 2 scripts are named by their title with spaces removed; for
                             // example, the title "Get Orders" gives GetOrders. Other kinds use
                             // the file name without its extension.
                             if (2==s.kind)
                            {
                                procname = script.title.replace(" ", "");
                            }
                            else
                                procname = stripExtension(fileName);

                            boolean hidden = isHidden(script);
                            ArrayList attrs = new ArrayList();
                            // Each script procedure carries this marker attribute, and a
                            // StoredProcedureType property is copied when the script declares one.
                            addAttribute(attrs, "IsCDataProvided", "true");
                            String storedprocedureType = getProperty(script, "StoredProcedureType");
                            if(!StringUtil.isNullOrEmpty(storedprocedureType))
                                addAttribute(attrs, "StoredProcedureType", storedprocedureType);
                            List<AttributeSet> scriptAttrs = repo.getAttributes(s);

                            // WildcardOutput is set when any non-summary attribute set is an
                            // output named "*". The loop breaks at the first such entry, so the
                            // flag is added at most once.
                            for(AttributeSet attr:scriptAttrs)
                            {
                                String type = attr.get("info:type");
                                if ((type != null) && (type.equalsIgnoreCase("summary")))
                                    continue;

                                if ((!StringUtil.equalsIgnoreCase(type, "output")) || (!"*".equals(attr.get("info:name"))))
                                    continue;

                                addAttribute(attrs, "WildcardOutput", "true");
                                break;
				
                            }

                            // A null name matches every procedure, and any other name is compared
                            // ignoring case. Non-matching scripts are still compiled and examined,
                            // but they are not added.
                            boolean match =true;
                            if ((name != null) && (!StringUtil.equalsIgnoreCase(name, procname)))
                                    match = false;

                            // An empty description is passed on as null. Table metadata uses ""
                            // for the same case.
                            String desc = script.description;
                            if (StringUtil.isNullOrEmpty(desc))
                                    desc = null;

                            if (((userInput )&& (!StringUtil.isNullOrEmpty(catalog))) && (!StringUtil.isNullOrEmpty(schema)))
                            {

                                if (match)
                                    procs.add(new ProcedureInfo(catalog, schema, procname, "PROCEDURE", hidden, desc, attrs));
                            }
                            else
                            {
                                if (schemaInfos == null)
                                    schemaInfos = getSchemaInfos(catalog, schema);

                                // Each SchemaInfo yields its own ProcedureInfo, so one script
                                // appears once per catalog/schema pair returned by getSchemaInfos.
                                for (SchemaInfo schemaInfo : schemaInfos) {
                                    String schemaCatalog = schemaInfo.getCatalog();
                                    String schemaName = schemaInfo.getSchema();

                                    if (!match)
                                            continue;

                                            procs.add(new ProcedureInfo(schemaCatalog, schemaName, procname, "PROCEDURE", hidden, desc, attrs));


                                }

                            }



                        }
                    }

                }
                // Only script procedures are sorted. Delegate procedures are appended after them
                // in the order the delegate returns them.
                procs.sort();

            }


            List list = procs.toList();

            if (delegate != null)
            {
                ProcedureInfo[] lst = delegate.getProcedures(catalog, schema, name);

                  if (lst != null)
                  {
                      for (ProcedureInfo procedureinfo: lst)
                          list.add(procedureinfo);
                  }

            }
            return (ProcedureInfo[])list.toArray(new ProcedureInfo[list.size()]);

	}

        /**
         * Returns parameter and result-column descriptions built from procedure script attributes.
         * A named procedure whose script is found returns only its own parameters, while a null
         * name covers every visible procedure across all matching schemas. Delegate columns are
         * appended without de-duplication.
         */
        @Override
        public ProcedureColumnInfo[] getProcedureColumns(String catalog,String schema,String procedure) throws Exception
	{
            ProcedureColumnInfo[] lRet;

            List arrProcedureCols = new ArrayList();
            ScriptRepository repo = getScriptRepository();

            // Built-in procedure names are looked up with type mask 2, the bit getScriptTypes sets
            // for BUILDIN, whatever EnabledScriptTypes says. If that script exists and has
            // attributes, its parameters are returned alone.
            if(MetaDataUtil.isBuiltInProcedure(procedure))
            {
                StringBuilder sbProcedure = new StringBuilder();
                sbProcedure.append(procedure).append(".").append("rsb");

                ScriptFile s =repo.findScript(sbProcedure.toString(),2);

                if(s!=null)
                {
                    List attrs = repo.getAttributes(s);

                    if(attrs!=null)
                    {
                        collectProcedureParams(catalog, schema, procedure, attrs, arrProcedureCols);
                        ProcedureColumnInfo[] infos = new ProcedureColumnInfo[arrProcedureCols.size()];
                        arrProcedureCols.toArray(infos);
                        return infos;
                    }
                }
            }

            int scriptTypes = getScriptTypes();

            // With no procedure named, every .rsb script contributes its parameters once for each
            // SchemaInfo from getSchemaInfos.
            if(procedure==null)
            {
                List<AttributeSet> list = repo.listScripts();
                for (AttributeSet file: list)
                {
                    String fileName = file.get("rsb:filename");
                    if (!StringUtil.endsWith(fileName, ".rsb", true))
                        continue;

                    ScriptFile s =repo.findScript(fileName, scriptTypes);
                    if(s!=null)
                    {
                        ScriptInfo detail = repo.compile(s).definition.getInfo();
                        String procname = null;
                        String title = "";
                        if (detail != null) {
                            title = detail.title;
                        }
                        // The naming rule matches getProcedures. collectProcedureParams still
                        // replaces this name with the summary title when the script has a summary
                        // entry.
                        if (2==s.kind)
                        {
                            procname = title.replace(" ", "");
                        }
                        else
                        {
                            procname = stripExtension(fileName);
                        }

                        // Hidden scripts are skipped here entirely, while getProcedures lists them
                        // with their hidden flag set.
                        if (detail != null && isHidden(detail))
                        {
                            continue;
                        }
                        List attrs = repo.getAttributes(s);
                        SchemaInfo[] schemaInfos = getSchemaInfos(catalog, schema);
                        if(attrs!=null)
                        {
                            for (SchemaInfo schemaInfo : schemaInfos) {
                                collectProcedureParams(schemaInfo.getCatalog(), schemaInfo.getSchema(), procname, attrs, arrProcedureCols);
                            }
                        }

                    }

                }
            }
            else
            {
                // A named procedure is looked up as "<procedure>.rsb" within the enabled script
                // types. When found with attributes, it is returned without consulting the
                // delegate.
                StringBuilder sbProcedure = new StringBuilder();
                sbProcedure.append(procedure).append(".").append("rsb");

                ScriptFile s =repo.findScript(sbProcedure.toString(),scriptTypes);
                if(s!=null)
                {
                    List attrs = repo.getAttributes(s);
                    if(attrs!=null)
                    {
                        collectProcedureParams(catalog, schema, procedure, attrs, arrProcedureCols);
                        ProcedureColumnInfo[] infos = new ProcedureColumnInfo[arrProcedureCols.size()];
                        arrProcedureCols.toArray(infos);
                        return infos;
                    }
                }
            }

            // This point is reached when no named script was found or for the null-name scan.
            // Delegate columns are then appended after any script columns without a key check.
            lRet = null;
            if (delegate != null)
                lRet = delegate.getProcedureColumns(catalog,schema,procedure);

            if ((arrProcedureCols != null) && (arrProcedureCols.size() > 0))
            {
                    if ((lRet != null) && (lRet.length > 0)) {
                    for(ProcedureColumnInfo i:lRet)
                    {
                                    arrProcedureCols.add(i);
                    }
                    }

                    ProcedureColumnInfo[] cols = new ProcedureColumnInfo[arrProcedureCols.size()];
                    arrProcedureCols.toArray(cols);

                    return cols;
            }

            // Never return null
            if (lRet == null) {
                    lRet = new ProcedureColumnInfo[0];
            }

            return lRet;
        }

        /**
         * Functions and their columns come only from the delegate, and empty arrays are returned
         * without one.
         */
        @Override
        public ProcedureInfo[] getFunctions(String catalog,String schema,String name) throws Exception
	{
            if (delegate != null)
                return delegate.getFunctions(catalog, schema, name);

            return new ProcedureInfo[0];
	}

        @Override
        public ProcedureColumnInfo[] getFunctionColumns(String catalog,String schema,String table) throws Exception
	{
            if (delegate != null)
                return delegate.getFunctionColumns(catalog, schema, table);

            return new ProcedureColumnInfo[0];

	}

        /**
         * Runs the script behind a statement. The statement's parameters are bound first, its
         * script info is resolved, and the argument table is built in one of three ways before
         * executeScript is called. A table script with no methods is not run; control then goes to
         * the delegate, to an error, or to a null result.
         */
        @Override
        public ScriptResult getScriptResult(StatementExecution  exec, ParameterList parms, int maxRows) throws Exception
	{
                QueryStatement  stmt = exec.getStatement();

		
		SqlStatement sqlStatement = stmt.getSqlStatement();
		// Binding is skipped when ExecutionFlags reports it for this maxRows value. Otherwise it
		// happens unless binding is disabled on the connection or AllowUserVariables is on.
		if (!(ExecutionFlags.skipsParameterBinding(maxRows)))
                {
			if ((!connection.isParameterBindingDisabled()) && (!connection.getBooleanSetting("AllowUserVariables", false)))
                        {
				ConnectionStringParser.bindParameters(sqlStatement, parms, connection.getParameterOptions());
                        }
		}

                // The script info may come from the cache in the statement properties, so repeated
                // executions of one statement reuse the same AttributeSet.
                AttributeSet scriptInfo = getScriptInfo(stmt);

		boolean sendProcedure = true;
		if (scriptInfo != null) {
                        // The statement's operation is checked against the cursor flags derived
                        // from the script's methods before anything runs.
                        checkOperation(sqlStatement, getCursorFlags(scriptInfo.get("rsb:methods")));

                        String scriptType = scriptInfo.get("info:scripttype");

                        // An rsd script that declares no methods is not executed. Its set:
                        // attributes are copied into the statement properties and sendProcedure is
                        // cleared.
                        if ((StringUtil.equalsIgnoreCase("rsd", scriptType)) && (StringUtil.isNullOrEmpty(scriptInfo.get("rsb:methods"))))
                        {
				try
                                {
					Hashtable sent = stmt.getProperties();

					String attName = null;
					// Everything up to the first colon is dropped from the name, so "set:Region"
					// is stored as "Region". A name with several values is stored as a String[] of
					// all of them, and otherwise as a single String.
					String[] props = scriptInfo.findNames("set:*");
					for (String j : props) {
						attName = j;
						int p = j.indexOf(":");
						if (p != -1) {
							attName = j.substring(p + 1);
						}
						Object attvalue = null;
						int valuecount = scriptInfo.count(j);
						if (valuecount > 1) {
							String[] values = new String[valuecount];
							for (int k = 0; k < valuecount; k++) {
								values[k] = scriptInfo.getAt(j, k);
							}
                                                        attvalue = values;
						}
						else {
							attvalue = scriptInfo.get(j);
						}
						sent.put(attName, attvalue);
					}
                                }
				catch (Exception ignored)
                                {
                                }
				// Any exception while copying is swallowed, and the script is still not sent.
				sendProcedure = false;
			}
		}
                

		
                
                
                ScriptResult rse;
                
                
		if(scriptInfo != null && sendProcedure) {

		String originalName = scriptInfo.get("info:scriptname");
		Hashtable sent = null;
		// The argument table is an empty Hashtable for a parameterless call that is not a stored
		// procedure, ArgumentBuilder output for a statement whose type is not 4 and is not a
		// procedure call, and buildProcedureArguments output for everything else.
		if ((ConnectionStringParser.isParameterless(connection, stmt)) && (!ConnectionStringParser.isStoredProcedure(stmt, connection))) {
			sent = new Hashtable();
		}

		else if ((stmt.getType() != 4) && (!sqlStatement.isProcedureCall().booleanValue())) {
			ArgumentBuilder argumentBuilder = null;
			// Both branches build the same ArgumentBuilder; only without RequiresInputArgs are the
			// arguments marked optional.
			if (connection.getFlag(ProviderProperty.RequiresInputArgs, false))
				argumentBuilder = new ArgumentBuilder(connection);
			else {
				argumentBuilder = new ArgumentBuilder(connection);
				argumentBuilder.setArgumentsOptional(true);
			}
			sent = argumentBuilder.build(stmt, parms);
		}
		else {
                        ProcedureColumnList procedureParams = null;

                        // Parameter validation only happens for a ScriptExecution whose parsed
                        // statement is an ExecStatement, and it runs unless
                        // ValidateStoredProcedureParameters is set to false. In every other case
                        // procedureParams stays null.
                        if (exec instanceof ScriptExecution)
                        {

                                ParsedStatement ps = ((ScriptExecution)exec).getParsedStatement();
                                if ((ps != null) && ((ps instanceof ExecStatement)))
                                {
                                        procedureParams = ((ExecStatement)ps).getProcedureParameters();

                                        if (connection.getBooleanSetting("ValidateStoredProcedureParameters", true))
                                                validateProcedureParams(procedureParams, (ExecStatement)((ScriptExecution)exec).getParsedStatement(), parms);
                                }
                        }
                        

			sent = buildProcedureArguments(stmt, parms, procedureParams);

                    }
                    // originalName is the script file name that getScriptInfo stored, such as
                    // "Orders.rsd" or "GetOrders.rsb".
                    rse  =super.executeScript(exec, stmt, parms, maxRows, originalName, sent);
                        return rse ;

		}

		
                
                
                
		// Reached when no script info was found or the script was not sent; the delegate then
		// handles the statement.
		if (delegate != null) {
			return delegate.getScriptResult(exec, parms, maxRows);
		}

		// Without a delegate, a stored procedure call fails when validation is on. A statement
		// with no script info fails as an invalid or unnamed table.
		if (ConnectionStringParser.isStoredProcedure(stmt, connection)) {
			if (connection.getBooleanSetting("ValidateStoredProcedureParameters", true)) {
				String name = getTableName(stmt, stmt.getType());
				throw ErrorFactory.createFormatted(ErrorSource.RSB, "<{0}> is not a valid stored procedure.", new Object[]{name});
			}
		}
		if (scriptInfo == null) {
			String name = getTableName(stmt, stmt.getType());
			if (StringUtil.isNullOrEmpty(name)) {
				throw ErrorFactory.create(ErrorSource.RSB, "The table is invalid.");
			}
			throw ErrorFactory.createFormatted(ErrorSource.RSB, "<{0}> is not a valid table.", new Object[]{name});
		}
		// Reached for a methodless rsd script when there is no delegate and no error applies; the
		// caller then receives null.
		return null;

	}

        @Override
        public void open() throws Exception
        {
            if (delegate != null)
                    delegate.open();

        }

        @Override
        public void close() throws Exception
        {
            if (delegate != null)
                    delegate.close();
            
            
        }

        @Override
        public void release() throws Exception
        {
            if (delegate != null)
                    delegate.release();
            
        }

        /**
         * Wraps the statement in a new ScriptExecution on this connection and defers to
         * getRowSetFor.
         */
        @Override
        public RowSet openCursor(QueryStatement stmt) throws Exception {

		return getRowSetFor(new ScriptExecution(connection, stmt));
	}

        @Override
        public RowSet getRowSetFor(StatementExecution exec) throws Exception {

		QueryStatement stmt = exec.getStatement();

                AttributeSet info = getScriptInfo(stmt);

		// A script marked other:ispseudotable, which buildScriptInfo copies from the script's
		// properties, yields an empty row set instead of a cursor.
		if ((info != null) && (StringUtil.toBoolean(info.get("other:ispseudotable"), false))) {
			return new EmptyRowSet(RowSetKind.None);
		}

		return connection.getCursorProvider().getRowSetFor(exec);

	}


        /**
         * Falls back to an empty row set when the connection has no cursor provider.
         */
        @Override
        public RowSet getCursorFor(QueryStatement stmt) throws Exception
	{
            CursorProvider cursorProvider = connection.getCursorProvider();
            RowSet rowSet = null;
            if(cursorProvider!=null)
                rowSet = cursorProvider.getCursorFor(stmt);
            else
                rowSet = new EmptyRowSet(RowSetKind.None);


            return rowSet;
	}

	/**
	 * The catalog is forwarded only when the delegate also implements CatalogSelector; otherwise
	 * the call has no effect.
	 */
	@Override
	public void setCatalog(String catalog) throws Exception
	{
            if(delegate instanceof CatalogSelector )
            {
		((CatalogSelector)delegate).setCatalog(catalog);
            }

	}

	/**
	 * Runs the built-in ClearCache.rsb with an empty parameter table and a fresh context when that
	 * script exists, and does nothing otherwise.
	 */
	@Override
	public void clearCache() throws Exception
	{
            ScriptRepository repo = getScriptRepository();
            ScriptFile file = repo.findScript("ClearCache.rsb", 2);

            if(file!=null)
            {
                    Hashtable parameters = new Hashtable();

                    ScriptContext context = new ScriptContext();

                    ScriptRequest request = ScriptRequest.create("ClearCache", parameters);

                    ScriptInput input = repo.createInput(request, context);

                    repo.run(input, file);


            }

	}

        @Override
        public void shutdown() throws Exception
        {
        }

        @Override
        public void attach(ObjectName sp) throws Exception
        {
        }


        /**
         * Returning null makes getScriptInfo fall back to the table name from getTableName;
         * overrides can supply another script base name.
         */
        protected String getDescription(ObjectName sp)
	{
		return null;
	}

        /**
         * Matches only the exact text other:isinternal="true" inside the header. A null or empty
         * header is never internal.
         */
        private boolean isInternal(ScriptFile s)
        {
            if(StringUtil.isNullOrEmpty(s.header))
               return false;

            return s.header.contains("other:isinternal=\"true\"");
        }

        private AttributeSet getScriptInfo(QueryStatement stmt) throws Exception
	{
            AttributeSet info = null;
            Hashtable   stmtProperties = null;
            String scriptName = null;
            boolean isTableScript = false;
            stmtProperties = stmt.getProperties();
            if ((stmtProperties != null) && (stmtProperties.containsKey("@scriptinfo")))
            {
            info = (AttributeSet)stmtProperties.get("@scriptinfo");
            }
            else
            {
                    SqlStatement sqlStatement = stmt.getSqlStatement();
                    int type = stmt.getType();

                    String description = null;
                    if(sqlStatement.getTarget()!=null)
                    {
                        description = getDescription(sqlStatement.getTarget().getName());
                    }
                    if (description == null)
                    {
                            description = getTableName(stmt, type);
                    }
                    // Only statement type 1 that is not a procedure call resolves to a table
                    // script. For example, target Orders gives "Orders.rsd", while any other
                    // statement looks for "Orders.rsb".
                    if ((type == 1) && (!sqlStatement.isProcedureCall().booleanValue())) {
                        isTableScript = true;
                    }
                    scriptName = description + "." + (isTableScript?"rsd":"rsb");
                    ScriptRepository repo = getScriptRepository();
                    int scriptTypes = getScriptTypes();

                    ScriptFile s =repo.findScript(scriptName, scriptTypes);
                    if(s!=null)
                    {
                        // Table scripts are compiled and summarised by buildScriptInfo. Procedure
                        // scripts get an empty set, so the catalog and schema checks below never
                        // reject them.
                        if(isTableScript)
                        {
             			CompiledScript cst = repo.compile(s);

                                if(cst!=null)
                                {
                                    info = buildScriptInfo(cst);
                                }
                        }
                        else
                        {
                            info = AttributeSets.create();
                        }
                        // The info is rejected when the script's other:catalog and the target's
                        // catalog are both non-empty and differ ignoring case. The next branch
                        // applies the same rule to the schema. These checks read the statement
                        // target, so it must be non-null here.
                        if ( (!StringUtil.isNullOrEmpty(info.get("other:catalog")))  && (!StringUtil.isNullOrEmpty(sqlStatement.getTarget().getName().getCatalog()) ) && 
                                (!StringUtil.equalsIgnoreCase(info.get("other:catalog"), sqlStatement.getTarget().getName().getCatalog())))
                        {
				info = null;
			}
                        else if ((!StringUtil.isNullOrEmpty(info.get("other:schema"))) && (!StringUtil.isNullOrEmpty(sqlStatement.getTarget().getName().getSchema())) &&
                                (!StringUtil.equalsIgnoreCase(info.get("other:schema"), sqlStatement.getTarget().getName().getSchema())))
                        {
				info = null;
			}
                    }
                    // The name and type are stored so that getScriptResult can pass the file name
                    // to executeScript. A null result is not cached, so the lookup is repeated on
                    // the next call.
                    if (info != null) {
			info.set("info:scriptname", scriptName);
			info.set("info:scripttype", isTableScript?"rsd":"rsb");
			if (stmtProperties == null) {
				stmtProperties = new Hashtable();
				stmt.setProperties(stmtProperties);
			}
			stmtProperties.put("@scriptinfo", info);
                    }

            }


            return info;
        }

        /**
         * Turns one script's attribute sets into ColumnInfo2 entries appended to columns. Summary
         * entries set the version and read-only state, and OUTPUT or DATA entries become normal
         * columns. INPUT entries become columns marked IsPseudoColumn, and every other type is
         * skipped. Each ordinal counts only emitted columns, starting at 0.
         */
        private void collectColumns(String catalog, String schema, String table, List<AttributeSet> attrs, List<ColumnInfo2> columns) throws TdsIoException {

		int ordinal = 0;
		// Stays -1 until a summary entry is seen; it then holds other:version from the first
		// attribute set. Versions of 20 or more use resolve, and lower ones use resolveLegacy.
		int version = -1;
		boolean normalizeSchema = this.connection.getBooleanSetting("Normalizeschema", false);
		TypeMapper typeMapper = this.connection.getTypeMapper();
		boolean readOnlyTable = false;
		for (int j = 0; j < attrs.size(); j++) {
			AttributeSet attr = attrs.get(j);
			boolean pseudoColumn = false;
			// Every attribute set must carry info:type, because the value is upper-cased without a
			// null check.
			String type = attr.get("info:type").toUpperCase();
			if (type.equals("SUMMARY")) {
				version = StringUtil.toInt(attrs.get(0).get("other:version"), -1);
				// A summary whose methods make the table a VIEW, such as "GET" alone, marks every
				// following column read-only.
				if (StringUtil.equalsIgnoreCase("VIEW", tableTypeFor(attr.get("info:methods"))))
					readOnlyTable = true;
				continue;
			}
			if (!type.equals("OUTPUT") && !type.equals("DATA")) {
				if (!type.equals("INPUT"))
					continue;
				// input-only attributes are reported as pseudo columns
				pseudoColumn = true;
			}
			String name = attr.get("info:name");
			// The rows@next attribute is never reported as a column.
			if (name.equalsIgnoreCase("rows@next"))
				continue;

			String datatype = attr.get("info:datatype");
			if (StringUtil.isNullOrEmpty(datatype))
				datatype = "string";
			String references = attr.get("info:references");
			boolean hasReferences = !StringUtil.isNullOrEmpty(references);
			boolean isKey = StringUtil.toBoolean(attr.get("info:iskey"), false);
			boolean readOnly = readOnlyTable || StringUtil.toBoolean(attr.get("info:isreadonly"), false);
			// Nullability defaults to the opposite of the key flag, so key columns are not
			// nullable unless info:isnullable says so.
			boolean nullable = StringUtil.toBoolean(attr.get("info:isnullable"), !isKey);
			boolean generated = StringUtil.toBoolean(attr.get("info:isdbgenerated"), false);
			String desc = attr.get("info:description");
			if (desc == null || desc.length() <= 0)
				desc = name;
			String mappedType = mapDataType(datatype);
			String columnsize = attr.get("info:columnsize");
			// The length is longVarcharSize for longvarchar, -1 when info:columnsize is missing,
			// and otherwise the parsed size, which also falls back to -1 on a parse failure.
			int length = StringUtil.equalsIgnoreCase("longvarchar", datatype) ? longVarcharSize : columnsize == null ? -1 : StringUtil.toInt(columnsize, -1);
			int precision;
			int scale;
			int size;
			int sqlType;
			// A datatype that mapDataType cannot map is reported as a VARCHAR string column. Its
			// size comes from getColumnSize with the resolved type info, and its precision and
			// scale are 0.
			if (mappedType == null) {
				int baseType = MetaDataUtil.toSqlType(datatype);
				ColumnTypeInfo typeInfo;
				try {
					if (version >= 20)
						typeInfo = typeMapper.resolve(baseType, Integer.valueOf(length), attr.get("info:precision"), attr.get("info:scale"), isKey || hasReferences);
					else
						typeInfo = typeMapper.resolveLegacy(baseType, Integer.valueOf(length), attr.get("info:precision"), attr.get("info:scale"), isKey || hasReferences);
				}
				catch (Exception e) {
					// Type resolution failures are rethrown wrapped with the RSB error source.
					throw ErrorFactory.wrap(e, ErrorSource.RSB);
				}
				precision = 0;
				scale = 0;
				mappedType = "string";
				size = typeMapper.getColumnSize(baseType, typeInfo.columnSize, typeInfo.scale, mappedType, isKey || hasReferences);
				sqlType = Types.VARCHAR;
			}
			else {
				// A mapped type keeps the size, precision and scale that the type mapper resolved
				// for it.
				sqlType = MetaDataUtil.toSqlType(mappedType);
				ColumnTypeInfo typeInfo;
				try {
					if (version >= 20)
						typeInfo = typeMapper.resolve(sqlType, Integer.valueOf(length), attr.get("info:precision"), attr.get("info:scale"), isKey || hasReferences);
					else
						typeInfo = typeMapper.resolveLegacy(sqlType, Integer.valueOf(length), attr.get("info:precision"), attr.get("info:scale"), isKey || hasReferences);
				}
				catch (Exception e) {
					throw ErrorFactory.wrap(e, ErrorSource.RSB);
				}
				size = typeInfo.columnSize;
				precision = typeInfo.precision;
				scale = typeInfo.scale;
			}
			// Under Normalizeschema, an attribute whose info:normalized is present and false is
			// dropped, after its type has already been resolved. A missing or empty value keeps
			// the column.
			if (normalizeSchema) {
				String normalized = attr.get("info:normalized");
				if (!StringUtil.isNullOrEmpty(normalized) && !StringUtil.toBoolean(normalized, true))
					continue;
			}
			// Upper-casing applies only to the column name, not to catalog, schema or table.
			if (this.connection.usesUpperCaseNames())
				name = name.toUpperCase();

			ArrayList props = new ArrayList();
			addAttribute(props, "IsStandardColumn", "true");
			addAttribute(props, "info:type", type);
			if (pseudoColumn)
				addAttribute(props, "IsPseudoColumn", "true");

			String other = attr.get("info:other");
			if (other != null)
				addAttribute(props, "other", other);

			String alias = attr.get("info:alias");
			if (alias != null)
				addAttribute(props, "alias", alias);

			String required = attr.get("info:required");
			if (required != null)
				addAttribute(props, "required", required);

			// Every info: key not in the reserved list is copied, including info:other, info:alias
			// and info:required, which were also added above under their short names. Several
			// values are joined with commas; for example, values a and b give "a,b".
			initReservedKeys();
			String[] infoNames = attr.findNames("info:*");
			for (int k = 0; k < infoNames.length; k++) {
				if (!isReservedKey(infoNames[k])) {
					int valuecount = attr.count(infoNames[k]);
					String value;
					if (valuecount > 1) {
						StringBuilder values = new StringBuilder();
						for (int m = 0; m < valuecount; m++) {
							if (values.length() > 0)
								values.append(",");
							values.append(attr.getAt(infoNames[k], m));
						}
						value = values.toString();
					}
					else {
						value = attr.get(infoNames[k]);
					}
					addAttribute(props, infoNames[k], value);
				}
			}

			// other: keys are copied with their first value only.
			String[] otherNames = attr.findNames("other:*");
			for (int k = 0; k < otherNames.length; k++) {
				addAttribute(props, otherNames[k], attr.get(otherNames[k]));
			}

			// Empty catalog or schema arguments take the connection defaults. The reassigned
			// values then carry over to the remaining columns of this script.
			if (StringUtil.isNullOrEmpty(catalog))
				catalog = this.connection.getDefaultCatalog();
			if (StringUtil.isNullOrEmpty(schema))
				schema = this.connection.getDefaultSchema();

			int typeCode = MetaDataUtil.toTypeCode(mappedType);
			boolean keyReadOnly = isKey && readOnly;
			columns.add(new ColumnInfo2(ordinal++, catalog, schema, table, name, sqlType, typeCode, size, precision, scale, generated, keyReadOnly, false, nullable, readOnly, isKey, false, desc, references, props));
		}
	}

        /**
         * The dot must be past position 0, so "a.b.rsd" gives "a.b" while ".rsd" is returned
         * whole.
         */
        private String stripExtension(String p)
        {
            int pos = p.lastIndexOf('.');
            if (pos > 0)
            {
                  return p.substring(0, pos);
            }
            return p;
        }

        /**
         * Searches the script's other properties for IsHidden ignoring case and parses it with a
         * false default. If several keys match, the one enumerated last wins.
         */
        private boolean isHidden(ScriptInfo script) throws TdsIoException
        {
            boolean hidden = false;
            if ((script.otherProperties != null) && (script.otherProperties.size() > 0))
            {
                    Enumeration propsEnum = script.otherProperties.keys();
                    String    propName   = null;
                    String    propValue  = null;

                    while (propsEnum.hasMoreElements())
                    {

                        propName   = (String)propsEnum.nextElement();
                        propValue  = (String)script.otherProperties.get(propName);

                        if (StringUtil.equalsIgnoreCase("IsHidden", propName))
                        {
                               hidden = StringUtil.toBoolean(propValue, false);
                        }

                    }
            }

            return hidden;
        }

        /**
         * Returns the value of the first key that equals attname ignoring case, or null when there
         * is none or there are no properties.
         */
        private String getProperty(ScriptInfo script, String attname) throws TdsIoException
        {
            if ((script.otherProperties != null) && (script.otherProperties.size() > 0))
            {
                    Enumeration propsEnum = script.otherProperties.keys();
                    String    propName   = null;

                    while (propsEnum.hasMoreElements())
                    {

                        propName   = (String)propsEnum.nextElement();

                        if (StringUtil.equalsIgnoreCase(attname, propName))
                        {
                               return (String)script.otherProperties.get(propName);
                        }

                    }
            }
            return null;
        }

        /**
         * Converts a procedure script's attribute sets into ProcedureColumnInfo entries appended
         * to arr. A summary entry supplies the procedure name, and each other entry becomes a
         * parameter or result column. Ordinals count those entries from 0.
         */
        protected void collectProcedureParams(String catalog, String schema, String procname, List<AttributeSet> attrs, List<ProcedureColumnInfo> arr) throws TdsIoException {

		String procedureName = procname;
		int ordinal = 0;
		for (AttributeSet attr : attrs) {
			String type = attr.get("info:type");
			if ((type != null) && (type.equalsIgnoreCase("summary"))) {
				// The summary title with spaces removed replaces procname for every parameter that
				// follows it.
				procedureName = StringUtil.replace(attr.get("info:title"), " ", "");
				continue;
			}
			String name = attr.get("info:name");
			String datatype = attr.get("info:datatype");
			String desc = attr.get("info:description");
			String array = null;
			// Parameters are nullable unless info:isnullable says otherwise, and they are not
			// required or sensitive by default.
			boolean nullable = StringUtil.toBoolean(attr.get("info:isnullable"), true);
			boolean required = StringUtil.toBoolean(attr.get("info:required"), false);
			boolean sensitive = StringUtil.toBoolean(attr.get("info:issensitive"), false);
			// A trailing '#' marks an array parameter; for example, "ids#" becomes name "ids" with
			// IsArray set to true.
			if (name.endsWith("#")) {
				name = name.substring(0, name.length() - 1);
				array = "true";
			}
			String defaultvalue = null;
			String columnsize = attr.get("info:columnsize");
			// A missing or empty column size is reported as "2000".
			if (!((columnsize != null)  && (columnsize.length() > 0)))
				columnsize = "2000";


                        String direction = "RESULT_COLUMN";
			// Input entries are IN. Other entries take other:paramType, or RESULT_COLUMN when that
			// is empty.
			if (StringUtil.sameValue(type, "input")) {
				direction = "IN";
			}
			else
			{
				direction = attr.get("other:paramType");
				if (StringUtil.isNullOrEmpty(direction))
					direction = "RESULT_COLUMN";
			}
			ArrayList props = new ArrayList();
			if (!StringUtil.isNullOrEmpty(array))
				addAttribute(props, "IsArray", array);

			addAttribute(props, "IsCDataProvided", "true");

			String streaminput = attr.get("info:streaminput");
			if (!StringUtil.isNullOrEmpty(streaminput))
				addAttribute(props, "StreamInput", streaminput);

			String streamoutput = attr.get("info:streamoutput");
			if (!StringUtil.isNullOrEmpty(streamoutput))
				addAttribute(props, "StreamOutput", streamoutput);

			if (StringUtil.equalsIgnoreCase("output", type))
				addAttribute(props, "IsResultOutput", "true");

                        // A wildcard "*" entry is kept but flagged IsHidden.
                        if (name.equals("*"))
				addAttribute(props, "IsHidden", "true");


			// Values are read from indexed keys info:value#1 through info:value#n, where n is the
			// count of info:value, and joined with commas, for example "a,b,c".
			int valuecount = attr.count("info:value");
			if (valuecount > 0) {
				StringBuilder values = new StringBuilder();
				values.setLength(0);
				for (int k = 1; k <= valuecount; k++) {
					if (k > 1)
						values.append(",");
					values.append(attr.get("info:value#" + k));
				}
				addAttribute(props, "values", values.toString());
			}


			defaultvalue = attr.get("info:default");
			if (defaultvalue != null)
				addAttribute(props, "default", defaultvalue);

			String[] atts = attr.findNames("other:*");
			for (int k = 0; k < atts.length; k++) {
				addAttribute(props, atts[k], attr.get(atts[k]));
			}


			// The caller's catalog and schema are kept only when non-empty and when the connection
			// supports several of them. These flags are read from the connection on each call, not
			// from the fields set in the constructor.
			if ((StringUtil.isNullOrEmpty(catalog)) || (!connection.getFlag(ProviderProperty.SupportsMultipleCatalogs, false)))
				catalog = connection.getDefaultCatalog();
			if ((StringUtil.isNullOrEmpty(schema)) || (!connection.getFlag(ProviderProperty.SupportsMultipleSchemas, false)))
				schema = connection.getDefaultSchema();

			ProcedureColumnInfo proc = MetaDataUtil.createProcedureColumn(catalog, schema, procedureName, name, direction, nullable, required, sensitive, datatype, columnsize, null, desc, ordinal++, props);

			arr.add(proc);
		}

	}




    /**
     * Builds the table list from file and customized .rsd scripts, then from standard table rows
     * when the built-in bit is set, then from the delegate. Entries are de-duplicated by tableKey
     * with earlier sources winning. Script and standard tables are sorted together, and delegate
     * tables are appended after them.
     */
    private TableInfo[] collectTables(String catalog, String schema, String table, String[] types) throws Exception {
		ScriptRepository repo = getScriptRepository();

		int scriptTypes = getScriptTypes();
		// Clearing bit 2 leaves out built-in scripts, so for example a mask of 7 becomes 5.
		// Built-in tables come from collectStandardTables instead.
		List list = repo.listScriptsOfTypes(scriptTypes & (~(2)));

		List arrTabList = null;

		Hashtable tables = new Hashtable();
		TableInfoList tabs = new TableInfoList();
                for (AttributeSet fi:(List<AttributeSet>) list)
                {
                    String name = fi.get("rsb:filename");
                    if (!StringUtil.endsWith(name, ".rsd", true))
                            continue;

                     ScriptFile s =  repo.findScript(name, scriptTypes & (~(2)));
                     if((s!=null) &&(!isInternal(s)))
                     {
                            ScriptInfo script = repo.compile(s).definition.getInfo();
                            if (script != null)
                            {
                                String tablename = null;
                                    // The table naming rule is the same as for procedures: kind 2
                                    // uses the title without spaces, and other kinds use the file
                                    // name without its extension.
                                    if (2 == s.kind)
                                    {
                                        tablename = script.title.replace(" ", "");
                                    }
                                else
                                    tablename = stripExtension(name);

                                boolean hidden = false;

                                    arrTabList = new ArrayList();

                                    String tabcat = null;
                                    String tabschema = null;
                                    String tabtype = null;
                                if((script.otherProperties != null) && (script.otherProperties.size() > 0))
                                    {

                                        // A script whose properties contain the key "isinternal"
                                        // is skipped whatever that key's value is.
                                        if(script.otherProperties.containsKey("isinternal"))
                                    		continue;

                                        Enumeration propsEnum = script.otherProperties.keys();
                                        String    propName   = null;
                                        String    propValue  = null;

                                        // IsHidden, catalog, schema and tabletype are taken out of
                                        // the properties ignoring case; every other property is
                                        // kept as "other:<name>".
                                        while (propsEnum.hasMoreElements())
                                        {
                                            propName   = (String)propsEnum.nextElement();
                                            propValue  = (String)script.otherProperties.get(propName);

                                            if(StringUtil.equalsIgnoreCase("IsHidden", propName))
                                            {
                                                hidden = StringUtil.toBoolean(propValue,false);
                                            }
                                            else if (StringUtil.equalsIgnoreCase("catalog", propName)) {
						tabcat = propValue;
                                            }
                                            else if (StringUtil.equalsIgnoreCase("schema", propName)) {
						tabschema = propValue;
                                            }
                                            else if (StringUtil.equalsIgnoreCase("tabletype", propName)) {
						tabtype = propValue;
                                            }
                                            else {
						addAttribute(arrTabList, "other:" + propName, propValue);
                                            }
                                        }
                                    }
                                    // Only kind 1 scripts record their repository location as an
                                    // attribute.
                                    if (s.kind == 1) {
					addAttribute(arrTabList, "Location", s.location);
                                    }

                                    // Without a declared tabletype, the type comes from the
                                    // script's methods through tableTypeFor, which can throw for
                                    // invalid method lists.
                                    if (StringUtil.isNullOrEmpty(tabtype)) {
					tabtype = tableTypeFor(script.methods);
                                    }

                                    // && binds tighter than ||. A script is dropped when a type
                                    // list is given that lacks its type, or when a table name is
                                    // given that differs ignoring case.
                                    if(types != null && !StringUtil.contains(types, tabtype)||
                                        table != null && !StringUtil.equalsIgnoreCase(table, tablename))
                                    {
                                            continue;
                                    }

                                    // Bits 2, 4 and 8 of the cursor flags become the insertable,
                                    // updateable and deletable attributes as "true" or "false"
                                    // strings.
                                    int methods = getCursorFlags(script.methods);
                            
                                    arrTabList.add("IsInsertable");
                                    arrTabList.add( ((methods & 2) != 0) ?"true":"false");

                                    arrTabList.add("IsUpdateable");
                                    arrTabList.add( ((methods & 4) != 0) ?"true":"false");

                                    arrTabList.add("IsDeletable");
                                    arrTabList.add( ((methods & 8) != 0) ?"true":"false");

                                    String props = script.properties;
                                    if (StringUtil.isNullOrEmpty(props)) {
					props = null;
                                    }

                                    String desc = script.description;
                                    if (StringUtil.isNullOrEmpty(desc)) {
					desc = "";
                                    }

                                    // The script's own catalog comes first, then the caller's
                                    // catalog if multiple catalogs are supported, then the
                                    // connection default; the schema follows the same order.
                                    // Example: in single-catalog mode with no script catalog and a
                                    // requested "Other", cat stays the default, so the filter
                                    // below drops the table.
                                    String cat = connection.getDefaultCatalog();
                                    String sche = connection.getDefaultSchema();

                                    if (!StringUtil.isNullOrEmpty(tabcat))
						cat = tabcat;
                                        else if ((this.supportsMultipleCatalogs) && (!StringUtil.isNullOrEmpty(catalog)))
						cat = catalog;
                                    if (!StringUtil.isNullOrEmpty(tabschema))
						sche = tabschema;
                                    else if ((this.supportsMultipleSchemas) && (!StringUtil.isNullOrEmpty(schema)))
						sche = schema;

                                    // A resolved catalog or schema that differs from a non-empty
                                    // requested value ignoring case excludes the table.
                                    if (((!StringUtil.isNullOrEmpty(catalog)) && (!StringUtil.equalsIgnoreCase(cat, catalog))) ||
                                            ((!StringUtil.isNullOrEmpty(schema)) && (!StringUtil.equalsIgnoreCase(sche, schema)))) {
						continue;
                                    }

                                    TableInfo tabinfo = new TableInfo(cat,sche,tablename,tabtype,props,desc,hidden,arrTabList);
                                    
                                    // The key is recorded so that standard and delegate tables
                                    // with the same catalog.schema.name are skipped later.
                                    tables.put(tableKey(tabinfo), tabinfo);
                                    tabs.add(tabinfo);

                            }
                     }
                }
		// Standard tables are added only when the built-in bit is enabled, and only under keys
		// that no script table has taken.
		if ((scriptTypes & 0x2) != 0)
                {
                   		TableInfo[] standardTables = collectStandardTables(catalog, schema, table, types);
				if (standardTables != null) {
					for (TableInfo standardTable:standardTables) {

						if (!tables.containsKey(tableKey(standardTable))) {
							tabs.add(standardTable);
							tables.put(tableKey(standardTable), standardTable);
						}
					}
				}
                }
		tabs.sort();
		List list2 = tabs.toList();

		// Delegate tables follow the sorted list unsorted, again skipping taken keys. Recording
		// their keys also drops duplicates inside the delegate's own result.
		if (delegate != null) {
                    TableInfo[] lst = delegate.getTables(catalog, schema, table, types);
                    if (lst != null) {

                        for (TableInfo info:lst) {
								if (!tables.containsKey(tableKey(info))) {
									list2.add(info);
									tables.put(tableKey(info), info);
								}
                        }
                    }
                }

                TableInfo[] infos = new TableInfo[list2.size()];
                list2.toArray(infos);

		return infos;
	}


    /**
     * Turns each standard table row into a TableInfo. Element 0 of a row is the table type, and
     * the rest are key/value pairs. Rows marked internal or failing the catalog, schema, table or
     * type filters are left out.
     */
    private TableInfo[] collectStandardTables(String catalog, String schema, String table, String[] arrTabtypes) throws Exception {
		TableInfoList tabs = new TableInfoList();

		String cat = connection.getDefaultCatalog();
		String sche = connection.getDefaultSchema();
		List<String[]> standardRows = getStandardTables().getRows();
		
                for (String[] row:standardRows) {
			String tabtype = row[0];
			String tabcat = null;
			String tabschema = null;
			String tabtitle = null;
			String tabprop = "";
			String tabdesc = "";
			boolean stabhidden = false;
			boolean stabInternal = false;
			List stabAttr = new ArrayList();

			stabAttr.add("IsStandardTable");
			stabAttr.add("true");
			// entries after the type are key/value pairs
			for (int k = 1; k < row.length; k += 2) {
				// A row must have an odd length, the type plus whole pairs, because the value is
				// read at k + 1 without a bounds check.
				String key = row[k];
				String value = row[(k + 1)];
				if (StringUtil.equalsIgnoreCase(key, "title")) {
					tabtitle = value;
				}
				else if (StringUtil.equalsIgnoreCase(key, "prop")) {
					tabprop = value;
				}
				else if (StringUtil.equalsIgnoreCase(key, "desc")) {
					tabdesc = value;
				}
				else if (StringUtil.equalsIgnoreCase(key, "description")) {
					tabdesc = value;
				}
				else if (StringUtil.equalsIgnoreCase(key, "other:catalog")) {
					tabcat = value;
				}
				else if (StringUtil.equalsIgnoreCase(key, "other:schema")) {
					tabschema = value;
				}
				else if (StringUtil.equalsIgnoreCase(key, "other:ishidden")) {
					stabhidden = StringUtil.parseBoolean(value, false);
				}
				else if(StringUtil.equalsIgnoreCase(key, "other:isinternal")) {
					// An isinternal pair stops reading the row's remaining pairs whatever its
					// value. A true value then drops the whole row.
					stabInternal = StringUtil.parseBoolean(value, false);
					break;
				}

				// Any key starting with "other:", including catalog, schema and ishidden, is also
				// kept as an attribute; title, prop and description are not.
				if (StringUtil.startsWith(key, "other:", true)) {
					stabAttr.add(key);
					stabAttr.add(value);
				}
			}

                        if(stabInternal)
                            continue;
                        
                        // A row with no catalog takes the caller's catalog when multiple catalogs
                        // are supported and one was given, and the connection default otherwise.
                        // The schema follows the same rule.
                        if (StringUtil.isNullOrEmpty(tabcat))
                        {
                                if ((this.supportsMultipleCatalogs) && (!StringUtil.isNullOrEmpty(catalog)))
                                tabcat = catalog;
                                else
                                tabcat = cat;

                        }

                        if (StringUtil.isNullOrEmpty(tabschema))
                        {
                                if ((this.supportsMultipleSchemas) && (!StringUtil.isNullOrEmpty(schema)))
                                tabschema = schema;
                                else
                                tabschema = sche;

                        }

                        // The requested table name is compared with the row's title, which is also
                        // used as the table name.
                        if(((!StringUtil.isNullOrEmpty(catalog)) && (!StringUtil.equalsIgnoreCase(tabcat, catalog))) ||
                                ((!StringUtil.isNullOrEmpty(schema)) && (!StringUtil.equalsIgnoreCase(tabschema, schema)))||
                                ((table != null) && (!StringUtil.equalsIgnoreCase(tabtitle, table))) ||
                                ((arrTabtypes != null) && (!StringUtil.contains(arrTabtypes, tabtype))))
                        {
                                continue;
                        }

                        TableInfo tbinfo = new TableInfo(tabcat,tabschema,tabtitle, tabtype,tabprop, tabdesc, stabhidden, stabAttr);
                        tabs.add(tbinfo);
		}

                return tabs.toArray();

	}


	/**
	 * Builds a lower-cased dotted key and skips empty parts. For example, an empty catalog with
	 * schema "dbo", table "Orders" and column "Id" gives "dbo.orders.id".
	 */
	private static String columnKey(ColumnInfo2 col) {
		StringBuilder sbKey = new StringBuilder();

		if (!StringUtil.isNullOrEmpty(col.getCatalog()))
			sbKey.append(col.getCatalog() + ".");
		if (!StringUtil.isNullOrEmpty(col.getSchema()))
			sbKey.append(col.getSchema() + ".");
		if (!StringUtil.isNullOrEmpty(col.getTable()))
			sbKey.append(col.getTable() + ".");
		if (!StringUtil.isNullOrEmpty(col.getColumn()))
			sbKey.append(col.getColumn());

		return sbKey.toString().toLowerCase();
	}

	/**
	 * Uses the InternalTableName attribute in place of the display name when present, so two
	 * tables that share it collide even if their names differ.
	 */
	private static String tableKey(TableInfo ti) {
		StringBuilder sbKey = new StringBuilder();

		if (!StringUtil.isNullOrEmpty(ti.getCatalog()))
			sbKey.append(ti.getCatalog() + ".");
		if (!StringUtil.isNullOrEmpty(ti.getSchema()))
			sbKey.append(ti.getSchema() + ".");

		String pureTable = ti.getAttribute("InternalTableName");
		if (pureTable == null) {
			pureTable = ti.getName();
		}

		sbKey.append(pureTable);

		return sbKey.toString().toLowerCase();
	}


    /**
     * Empty methods mean TABLE. A single method must be GET, which gives VIEW, and any other
     * single method throws. A list must include GET and is a TABLE when it has POST, MERGE or
     * DELETE; for example, "GET,POST" gives TABLE while "GET,GETDELETED" gives VIEW.
     */
    private static String tableTypeFor(String methods) throws TdsIoException {
		if (StringUtil.isNullOrEmpty(methods))
			return "TABLE";
		if (methods.contains(",") == false) {
			if (methods.equalsIgnoreCase("GET"))
				return "VIEW";

			throw ErrorFactory.createFormatted(ErrorSource.RSB, "Invalid method {0} found in the script.", new Object[]{methods});
		}

		String[] ops = StringUtil.split(methods, true, ", ");
		boolean bGet = false;
		boolean bGetDeleted = false;
		boolean bPost = false;
		boolean bMerge = false;
		boolean bDelete = false;
		for (String op : ops) {
			if (op.equalsIgnoreCase("GET"))
                        {
					bGet = true;
                        }
			else if (op.equalsIgnoreCase("GETDELETED"))
                        {
					bGetDeleted = true;
                        }
			else if (op.equalsIgnoreCase("POST"))
                        {
					bPost = true;
                        }
			else if (op.equalsIgnoreCase("MERGE"))
                        {
					bMerge = true;
                        }
			else if (op.equalsIgnoreCase("DELETE")) {
					bDelete = true;
                        }
		}
		if (bGet == false) {
			throw ErrorFactory.createFormatted(ErrorSource.RSB, "Invalid method {0} found in the script.", new Object[]{methods});
		}
		if ((bPost) || (bMerge) || (bDelete)) {
			return "TABLE";
		}
		return "VIEW";

	}


    /**
     * Bit 1 is FILE, 2 is BUILDIN and 4 is CUSTOMIZED, and all three (7) apply when
     * EnabledScriptTypes is unset or empty. Tokens are matched ignoring case, and unknown ones add
     * nothing, so "file,customized" gives 5. MetadataSources=User forces 5 regardless.
     */
    private int getScriptTypes()
	{
		String enabledTypes = connection.getSetting("EnabledScriptTypes");
		int scriptTypes = 7;
		if (!StringUtil.isNullOrEmpty(enabledTypes)) {
			String[] arr = StringUtil.tokenize(enabledTypes, ",");
			scriptTypes = 0;
			if (StringUtil.indexOfIgnoreCase(arr, "FILE") > -1)
				scriptTypes |= 1;
			if (StringUtil.indexOfIgnoreCase(arr, "BUILDIN") > -1)
				scriptTypes |= 2;
			if (StringUtil.indexOfIgnoreCase(arr, "CUSTOMIZED") > -1)
				scriptTypes |= 4;
		}
		if (StringUtil.equalsIgnoreCase(connection.getSetting("MetadataSources"), "User"))
			scriptTypes = 5;
		return scriptTypes;
	}


	/**
	 * initReservedKeys must have run first, because a null list would throw here; collectColumns
	 * calls it before each use.
	 */
	private static boolean isReservedKey(String key) {
		for (int i = 0; i < reservedKeys.length; i++) {
			if (StringUtil.equalsIgnoreCase(reservedKeys[i], key))
				return true;
		}
		return false;
	}

        /**
         * Fills the shared list once; later calls leave the existing array in place.
         */
        private static void initReservedKeys()
	{
		if (reservedKeys == null)
			reservedKeys = new String[] { "info:type", "info:name", "info:datatype", "info:iskey", "info:isreadonly", "info:isnullable", "info:description", "info:columnsize", "info:scale", "info:references" };
	}

    /**
     * Flattens a compiled script into one AttributeSet. Script info fields go under rsb: keys and
     * its other properties under other:. Each setter node inside a block node adds a set: entry
     * from its attr and value attributes.
     */
    private static AttributeSet buildScriptInfo(CompiledScript cst) throws TdsIoException {
		int m=0;

		AttributeSet sInfo = AttributeSets.create();
		ScriptInfo script = cst.definition.getInfo();
		if (script != null)
                {
			sInfo.set("rsb:opname", script.operationName);
			sInfo.set("rsb:methods", script.methods);
			sInfo.set("rsb:properties", script.properties);
			sInfo.set("rsb:description", script.description);
			if ((script.otherProperties != null) && (script.otherProperties.size() > 0)) {
				Enumeration propsEnum = script.otherProperties.keys();
				String propName = null;
				String propValue = null;
				while (propsEnum.hasMoreElements()) {
					propName = (String)propsEnum.nextElement();
					propValue = (String)script.otherProperties.get(propName);
					sInfo.set("other:" + propName, propValue);
				}
			}

		}
		if (cst.body != null) {
			for (m = 0; m < cst.body.childCount(); m++) {
				ScriptNode block = cst.body.childAt(m);
				if ((block == null) || (!(block.kind instanceof ScriptBlock))) continue;

				for (int k = 0; k < block.childCount(); k++) {
					ScriptNode setter = block.childAt(k);
					if ((setter == null) || (!(setter.kind instanceof ScriptSetter))) continue;

					String name = null;
					String value = null;

					for (Object item:setter.items) {
						if (item instanceof ScriptAttribute) {
							ScriptAttribute attribute = (ScriptAttribute)item;
							if (StringUtil.equalsIgnoreCase("attr", attribute.getName()))
								name = attribute.getValue();
                                                        else if (StringUtil.equalsIgnoreCase("value", attribute.getName()))
								value = attribute.getValue();

						}
					}
					// Setters without an attr name or without a value attribute add nothing; an
					// empty value string is still kept.
					if ((StringUtil.isNullOrEmpty(name)) || (value == null)) {
						continue;
					}
					sInfo.set("set:" + name, value);
				}
			}
		}
		return sInfo;
	}

        /**
         * Lists the catalog/schema pairs that matching procedures are replicated over, chosen by
         * which of multiple catalogs and multiple schemas the connection supports. A null filter
         * matches everything, and a non-null one compares ignoring case. The result is empty when
         * nothing matches.
         */
        private SchemaInfo[] getSchemaInfos(String catalog, String schema) throws Exception {
		List l = new ArrayList();

		String db = connection.getDefaultCatalog();
		String owner = connection.getDefaultSchema();

		if ((!connection.supports(ProviderProperty.SupportsMultipleCatalogs)) || (!connection.supports(ProviderProperty.SupportsMultipleSchemas)))
                {
			// With only multiple catalogs, each listed catalog is paired with the default schema.
			// The schema filter is therefore compared with that default.
			if (connection.supports(ProviderProperty.SupportsMultipleCatalogs)) {
				CatalogInfo[] catalogs = connection.listCatalogs();
				if ((catalogs != null) && (catalogs.length > 0)) {
					for (int i = 0; i < catalogs.length; i++) {
						if (((catalog == null) || (StringUtil.equalsIgnoreCase(catalog, catalogs[i].getName()))) &&
                                                        ((schema == null) || (StringUtil.equalsIgnoreCase(schema, owner)))) {
							l.add(new SchemaInfo(catalogs[i].getName(), owner, null));
						}
					}
				}

			}
			else if (connection.supports(ProviderProperty.SupportsMultipleSchemas))
                        {
				SchemaInfo[] allSche = connection.listSchemas(db);
				for (int i = 0; (allSche != null) && (i < allSche.length); i++) {
					SchemaInfo si = allSche[i];
					if ((catalog == null) || (StringUtil.equalsIgnoreCase(catalog, db))) {
						if ((si.getCatalog() == null)) {
							si = SchemaInfo.withCatalog(si, db, si.getSchema());
						}
						if ((schema == null) || (StringUtil.equalsIgnoreCase(schema, si.getSchema())))
							l.add(si);
					}
				}
			}
			else
                        {

				// With neither supported, the single default pair is returned when both filters
				// accept it.
				if (((catalog == null) || (StringUtil.equalsIgnoreCase(catalog, db))) &&
                                        ((schema == null) || (StringUtil.equalsIgnoreCase(schema, owner)))) {
					l.add(new SchemaInfo(db, owner, null));
				}
			}
		}
		else
                {

			// With both supported, the schemas of each listed catalog are used. When listCatalogs
			// returns null, the loop runs once with a null catalog name.
			CatalogInfo[] catalogs = connection.listCatalogs();
			int len = (catalogs == null)?1:catalogs.length;

			for (int i = 0; i < len; i++) {
				String catname = null;
                                if (catalogs != null)
                                {
					catname = catalogs[i].getName();
					if ((catalog != null) && (!StringUtil.equalsIgnoreCase(catalog, catname)))
						continue;
				}

				SchemaInfo[] allSche = connection.listSchemas(catname);
				for (int j = 0; (allSche != null) && (j < allSche.length); j++) {
					SchemaInfo si = allSche[j];
					if ((schema == null) || (StringUtil.equalsIgnoreCase(schema, si.getSchema()))) {
						if ((si.getCatalog() == null)) {
							si = SchemaInfo.withCatalog(si, catname, si.getSchema());
						}
						l.add(si);
					}
				}
			}

		}

		SchemaInfo[] sc = new SchemaInfo[l.size()];
                l.toArray(sc);

		return sc;
	}

        /**
         * Only parameters of kind 1 or 2 are searched. The name is normalized by
         * ParameterNames.normalize and compared ignoring case, and -1 means no match.
         */
        private static int findNamedParam(List<ProcedureColumnInfo> cols, String param) {
		int pos = -1;
                param = ParameterNames.normalize(param);
                
		for (int i = 0; i < cols.size(); i++) {
                        ProcedureColumnInfo col = cols.get(i);
                        
			if (((col.getParameterKind() == 1) || (col.getParameterKind() == 2)) &&
                                (StringUtil.equalsIgnoreCase(col.getName(), param))) {
				pos = i;
				break;
			}
		}
		return pos;
	}

        /**
         * Returns the index of the first kind 1 or 2 parameter at or after pos, or -1 when there
         * is none.
         */
        private static int findNextInputParam(List<ProcedureColumnInfo> cols, int pos) {
                
		for (int i = pos; i < cols.size(); i++)
                {
                    ProcedureColumnInfo col = cols.get(i);
                    if (((col.getParameterKind() == 1) || (col.getParameterKind() == 2)))
                    {
                            pos = i;
                            return pos;
                    }
		}
                
		return -1;
	}

        /**
         * Fails on the first remaining kind 1 or 2 parameter that is required and has no default
         * attribute. Array parameters are exempt.
         */
        private static void checkRequiredParams(String name, List<ProcedureColumnInfo> cols) throws Exception {
		for (int i = 0; i < cols.size(); i++)
                {
                    ProcedureColumnInfo col =cols.get(i);
                    if(((col.getParameterKind() == 1) || (col.getParameterKind() == 2)))
                    {
                        if(StringUtil.toBoolean(col.getAttribute("IsArray"), false))
                        {
				continue;
                        }
                        else if(col.isRequired())
                        {
                                if (col.getAttribute("default") == null) {
						throw ErrorFactory.createFormatted(ErrorSource.RSB, "The parameter [{0}] is required to have a value in order to execute [{1}].", new Object[] { col.getName(), name });
                                }
                        }

                    }
		}
	}


    /**
     * Matches each argument to a parameter by name and removes matched parameters from cols into
     * consumed, so the required check only sees parameters left unmatched. A repeated name is
     * found in consumed and skipped. An unknown name fails only when validate is true, and an
     * unnamed argument always fails.
     */
    private static <T> void validateNamedParams(String name, ProcedureColumnList paramList, List<T> parms, boolean validate) throws Exception
	{
		int pos = -1;
		List cols = new ArrayList(paramList.toList());
		List consumed = new ArrayList();

		if (parms == null) {
			parms = new ArrayList();
		}
		for (int i = 0; i < parms.size(); i++) {
			Object p = parms.get(i);
			String paramName = null;
			if ((p instanceof Argument)) {
				paramName = ((Argument)p).getName();
			}
			else if ((p instanceof Parameter)) {
				paramName = ((Parameter)p).getName();
			}

			if (StringUtil.isNullOrEmpty(paramName)) {
				throw ErrorFactory.create(ErrorSource.RSB, "Cannot mix named and positional EXEC parameters");
			}
			pos = findNamedParam(cols, paramName);
			if (pos < 0)
                        {
				if ((!validate) || (findNamedParam(consumed, paramName) >= 0))
					continue;
				throw ErrorFactory.createFormatted(ErrorSource.RSB, "The parameter '{0}' does not exist.", new Object[]{paramName});
			}

			// Array parameters are not removed, so the same array name can be given several times.
			if(StringUtil.toBoolean(((ProcedureColumnInfo)cols.get(pos)).getAttribute("IsArray"), false))
                        {
				continue;
                        }
                        consumed.add(cols.get(pos));
                        cols.remove(pos);
		}

		checkRequiredParams(name, cols);
	}

    /**
     * Positional arguments are matched in order to the next input parameter. An array parameter
     * stays in place and offset stays on it. Example: with parameters (a, b#) and three
     * arguments, a is consumed and b takes the other two.
     */
    private static <T> void validatePositionalParams(String name, ProcedureColumnList paramList, List<T> parms, boolean validate, boolean mixed) throws Exception
	{
		int pos = -1;
		int offset = 0;
		List cols = new ArrayList(paramList.toList());

		if (parms == null) {
			parms = new ArrayList();
		}
		for (int i = 0; i < parms.size(); i++) {
			Object p = parms.get(i);
			String paramName = null;
			if ((p instanceof Argument)) {
				paramName = ((Argument)p).getName();
			}
			else if ((p instanceof ParameterMarker)) {
				paramName = ((ParameterMarker)p).getName();
			}
			else if ((p instanceof Parameter)) {
				paramName = ((Parameter)p).getName();
			}

			// When mixed is true, a named argument after positional ones is an error; CALL syntax
			// passes false and allows names.
			if ((mixed) && (!StringUtil.isNullOrEmpty(paramName)))
                        {
				throw ErrorFactory.create(ErrorSource.RSB, "Cannot mix named and positional EXEC parameters");
                        }
                        
			// The search restarts at offset, so arguments fill input parameters in declaration
			// order.
			pos = findNextInputParam(cols, offset);
			if (pos < 0)
                        {
				// Surplus arguments fail only when validate is true, and the message names the
				// argument's index, such as "2", when it has no name.
				if (validate)
                                {
					throw ErrorFactory.createFormatted(ErrorSource.RSB, "The parameter '{0}' does not exist.", new Object[]{paramName == null ? i +"" : paramName});
                                }
                        }
                        else if(StringUtil.toBoolean(((ProcedureColumnInfo)cols.get(pos)).getAttribute("IsArray"), false))
                        {
				offset = pos;
                        }
			else
                        {
				// After the removal, offset points at the parameter that followed the consumed
				// one, because the list shifted left.
				cols.remove(pos);
				offset = pos;
                        }
		}

		checkRequiredParams(name, cols);
	}

    /**
     * All parameters must share the first one's schema; otherwise the procedure name was found in
     * several schemas and the call is rejected. The call's form then chooses named or positional
     * validation. The first argument decides which applies to the whole call, and
     * allowsExtraParameters turns off errors for unknown or surplus arguments.
     */
    private static void validateProcedureParams(ProcedureColumnList paramList, ExecStatement stmt, ParameterList parms) throws Exception
	{
		CallNode callNode = stmt.getCall().getCallNode();

		String schema = null;
		if(paramList.count() >  0)
                {
			schema = ((ProcedureColumnInfo)paramList.elementAt(0)).getSchema();
                }

		for (ProcedureColumnInfo param : paramList.toList()) {
			if (!StringUtil.equalsIgnoreCase(schema, param.getSchema())) {
				throw ErrorFactory.createFormatted(ErrorSource.RSB, "Ambiguous stored procedure reference found in multiple schemas, please specify schema name for procedure [{0}].", new Object[]{callNode == null ? stmt.getCall().getProcedureName() : callNode.getName()});
			}
		}
		// EXEC syntax reads the call node's arguments. A named first argument, or no arguments at
		// all, selects named validation.
		if ((callNode instanceof ExecCallNode))
                {
			ArgumentList parmsCall = callNode.getArguments();
			boolean bWithName = true;
			if (parmsCall.size() > 0)
                        {
				bWithName = !StringUtil.isNullOrEmpty(((Argument)parmsCall.get(0)).getName() );
                        }

			if (bWithName)
				validateNamedParams(callNode.getName(), paramList, parmsCall, !stmt.allowsExtraParameters());
                        else
				validatePositionalParams(callNode.getName(), paramList, parmsCall, !stmt.allowsExtraParameters(), true);
		}
		else if ((callNode instanceof CallStatementNode)) {
			// CALL syntax is always validated positionally, with names permitted.
			ArgumentList  parmsCall = callNode.getParameters();
			validatePositionalParams(callNode.getName(), paramList, parmsCall, !stmt.allowsExtraParameters(), false);
		}
		else
                {
			// Without a parsed call node, the bound parameter list decides. An empty or null list
			// counts as named, which leaves only the required check.
			boolean bWithName = true;
			if ((parms != null) && (parms.size() > 0)) {
				bWithName = !StringUtil.isNullOrEmpty(parms.get(0).getName());
			}
			if (bWithName)
				validateNamedParams(stmt.getCall().getProcedureName(), paramList, parms, !stmt.allowsExtraParameters());
			else
				validatePositionalParams(stmt.getCall().getProcedureName(), paramList, parms, !stmt.allowsExtraParameters(), true);
		}
	}

}
