/*
 * Extends the REST driver with ALTER support. initialize enables ALTER, turns off prepare support
 * and allows multiple statements; buildSql rewrites ALTER TABLE with an add-columns action as a
 * CREATE TABLE listing the table's current columns plus the new ones. createSchemaUpdater can
 * disable some column alterations before delegating.
 */
package DalleVia;

/**
 * Driver for Apache Kafka.
 */
public class KafkaDriver extends RestDriver
{
	public KafkaDriver(DriverConfig data)
	{
		super(data);
	}
	
	@Override
	public String getProviderName()
	{
		return "ApacheKafka";
	}
	
	@Override
	protected void initialize(boolean useCatalogCache) throws Exception
	{
		super.initialize(useCatalogCache);

		//Set Alter operations supported.
		enableAlterSupport();
	}

	/**
	 * True for a non-empty URL containing "kafka" in any letter case, such as
	 * "jdbc:kafka:Server=x"; either substring alone is enough.
	 */
	public static boolean acceptsUrl(String url)
	{
		return !StringUtil.isNullOrEmpty(url) && (StringUtil.containsIgnoreCase(url, "kafka")
				|| StringUtil.containsIgnoreCase(url, "cdata.jdbc.apachekafka.ApacheKafkaDriver"));
	}
	
	private void enableAlterSupport() 
	{
		// Capabilities are rebuilt from createCapabilities and then changed here; initialize calls
		// this after super.initialize.
		capabilities = createCapabilities();
		
		//support ALTER statement.
		capabilities.supportsAlter = true;
		String[] cmds = capabilities.commands;
		// The command list is copied into an array one longer with "ALTER" last, so three commands
		// become four.
		String[] alter_cmds = new String[cmds.length+1];
		System.arraycopy(cmds, 0, alter_cmds, 0, cmds.length);
		alter_cmds[alter_cmds.length-1] = "ALTER";
		capabilities.commands = alter_cmds;

		//turn off SP_PREPARE support.
		capabilities.supportsPrepare = false;
		
		//support multiple command.
		capabilities.supportsMultipleStatements = true;
	}

	@Override
	public String buildSql(StatementNode statement) throws Exception
	{
		if(statement instanceof AlterTableStatement && ((AlterTableStatement)statement).getAction() instanceof AddColumnsAction)
		{
			AddColumnsAction addColumns = (AddColumnsAction)((AlterTableStatement)statement).getAction();
			
			TableRef table = statement.getTable();
			ColumnInfo2[] columns = getColumns(table.getCatalog(), table.getSchema(), table.getName(), (String) null);
			
			//create new table descriptor
			CreateTableStatement createTable = new CreateTableStatement(null);
			createTable.setTable(table);
			
			NodeList<ColumnDefinition> fields = new NodeList<ColumnDefinition>();
			// copy the existing columns except Offset, Timestamp and Partition
			for (ColumnInfo2 col : columns) {
				// These three columns are skipped by name in any letter case and are left out of
				// the CREATE TABLE column list.
				if(StringUtil.equalsIgnoreCase(col.getName(), "Offset") || StringUtil.equalsIgnoreCase(col.getName(), "Timestamp") || StringUtil.equalsIgnoreCase(col.getName(), "Partition"))
					continue;
				
				fields.add(ColumnDefinitions.fromColumn(col));
			}

			// Now add in the new columns 
			for (ColumnDefinition cd : addColumns.getColumns())
			{
				fields.add(cd);
			}
			
			createTable.setColumns(fields);
			
			return super.buildSql(createTable);
		}
		
		return super.buildSql(statement);
	}

	@Override
	public SchemaUpdater createSchemaUpdater(RowSet rset, TableRef table, ConnectionOptions2 options) throws Exception
	{
		ConnectionOptions2 effectiveOptions = options.copy();
		// The four cleared bits 4, 8, 0x10 and 0x20 together make 0x3C, so flags 0x3F become 0x03.
		// Only the copied options are changed and passed on, and a level-2 schema log entry
		// records it.
		if(effectiveOptions.hasOptionFlag(1))
		{
			//Turn off column type, size, drop and rename alterations
			effectiveOptions.capabilityFlags &= ~8;
			effectiveOptions.capabilityFlags &= ~0x20;
			effectiveOptions.capabilityFlags &= ~4;
			effectiveOptions.capabilityFlags &= ~0x10;
			
			log(2, LogCategories.schema.withSource(getDataSourceName()), "The column data type/size/drop/name alteration are disabled.", new Object[0]);
		}

		return super.createSchemaUpdater(rset, table, effectiveOptions);	
	}
}
