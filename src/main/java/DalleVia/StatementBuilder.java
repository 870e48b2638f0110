package DalleVia;

/**
 * Specifies a statement builder base class.
 */
abstract class StatementBuilder
{
    /**
     * The log.
     */
    protected static final DateFormatter LOG = DateFormatter.getInstance();

    /**
     * The connection info.
     */
    protected final TableInfoList connectionInfo;

    /**
     * The default value type.
     */
    protected final ValueType defaultType = ValueType.DEFAULT;
    
    /**
     * The filter.
     */
    protected SqlStatement filter;
    
    /**
     * The parameter records.
     */
    protected ColumnInfo2[] parameters;

    /**
     * The table name.
     */
    protected String tableName;

    /**
     * The schema name.
     */
    protected String schemaName;
    
    /**
     * The SQL options.
     */
    protected SqlOptions options;
    
    /**
     * The connection name.
     */
    protected String name;
    
    /**
     * Initializes instance of class.
     * 
     * @param connectionInfo The connection info.
     * @param parameters The parameter records.
     */
    protected StatementBuilder(TableInfoList connectionInfo, ColumnInfo2[] parameters)
    {
        this.connectionInfo = connectionInfo;
        this.parameters = parameters;
    }
    
    public abstract void prepare();
    public abstract RecordSet execute() throws Exception;
    
    /**
     * Sets the SQL filter.
     * 
     * @param filter The SQL filter.
     */
    public void setFilter(SqlStatement filter)
    {
        this.filter = filter;
    }
    
    /**
     * Sets the table name.
     * 
     * @param tableName The table name.
     */
    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }
    
    /**
     * Sets the schema name.
     * 
     * @param schemaName The schema name.
     */
    public void setSchemaName(String schemaName)
    {
        this.schemaName = schemaName;
    }
    
    /**
     * Sets the SQL options.
     * 
     * @param options The SQL options.
     */
    public void setOptions(SqlOptions options)
    {
        this.options = options;
    }
    
    /**
     * Sets the connection name.
     * 
     * @param name The connection name.
     */
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Extracts the type information for the table.
     * 
     * @return The type information.
     */
    protected TableInfoList copyInfo()
    {
        // Without connection info, an empty list is returned rather than null.
        if (connectionInfo == null)
        {
            return (new TableInfoList());
        }
        
        TableInfoList copy = new TableInfoList();

        // With a table name, only that table's entry is copied, and the result is empty if it is
        // not found; without one, all entries are copied.
        if (tableName != null && tableName.length() > 0)
        {
            TableEntry entry = this.connectionInfo.find(tableName);
            
            if (entry != null)
            {
                copy.add(entry.name, entry.columns);
            }
        }
        else
        {
            // The entries are shared with the connection info, so changing an entry affects both
            // lists.
            copy.entries.addAll(this.connectionInfo.entries);
        }
        
        return copy;
    }
}
