/*
 * Answers SHOW-style metadata commands. execute reads the ShowCommand kind from the request stored
 * by setRequest and dispatches to one builder per kind, so setRequest must be called first. Some
 * builders make rows in memory from CharsetInfo, the server catalog, or column and table metadata
 * from the inherited metadata connection. Others build a SELECT against INFORMATION_SCHEMA tables
 * and run it through the executor, returning the live QueryRows. A kind that is not listed in the
 * switch raises a syntax error.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

final class InformationSchemaQuery extends MetadataCommand {
    /**
     * Runs the queries built by buildDbDefinitions, buildRoutines and buildRoutineList.
     */
    private final DatabaseConnection executor;
    /**
     * Supplies the database names for buildSchemata and the variable sets for
     * buildStatusVariables.
     */
    private final ServerCatalog catalog;
    /**
     * Forwarded to MetadataColumns when column descriptors are derived from a result or built for
     * a single column.
     */
    private final int options;
    /**
     * Set through setRequest and read by execute; it must hold a ShowCommand statement or the cast
     * in execute fails.
     */
    private SqlStatement request;

    public InformationSchemaQuery(ServerCatalog catalog, DatabaseConnection executor, int options) {
        this.catalog = catalog;
        this.executor = executor;
        this.options = options;
    }

    /**
     * Collects every charset name, keeps those the condition accepts, then looks each one up
     * again; a name that forName cannot resolve is dropped rather than reported.
     */
    private MetadataResult buildCharacterSets(Condition condition) throws TdsIoException {
    final ColumnInfo[] columns = MetadataColumns.CHARSETS;
    List<String> charsetNames = new ArrayList<>();
    for (CharsetInfo charset : CharsetInfo.ALL) {
    charsetNames.add(charset.getName());
    }
    Vector<String> filtered = new Vector<>();
    ConditionFilter.filterNames(charsetNames.toArray(new String[0]), condition, filtered);
    Vector<Row> rows = new Vector<>();
    for (String name : filtered) {
    CharsetInfo charset = CharsetInfo.forName(name);
    if (charset != null) {
    Row row = new MapRow();
    row.put("CHARSET", charset.getName());
    row.put("DESCRIPTION", charset.getDescription());
    // Numeric and other values are turned into strings by concatenating them with an empty string
    // literal.
    row.put("DEFAULT_COLLATION", "" + charset.getCollation());
    row.put("MAXLEN", "" + charset.getMaxLength());
    rows.add(row);
    }
    }
    return new MetadataResult("INFORMATION_SCHEMA", columns, rows);
    }

    /**
     * Works like buildCharacterSets but keys on collation names and looks them up with
     * forCollation; the boolean flags are rendered as "Yes" or "No".
     */
    private MetadataResult buildCollations(Condition condition) throws TdsIoException {
    final ColumnInfo[] columns = MetadataColumns.COLLATIONS;
    List<String> collationNames = new ArrayList<>();
    for (CharsetInfo charset : CharsetInfo.ALL) {
    collationNames.add(charset.getCollation());
    }
    Vector<String> filtered = new Vector<>();
    ConditionFilter.filterNames(collationNames.toArray(new String[0]), condition, filtered);
    Vector<Row> rows = new Vector<>();
    for (String name : filtered) {
    CharsetInfo charset = CharsetInfo.forCollation(name);
    if (charset != null) {
    Row row = new MapRow();
    row.put("COLLATION", charset.getCollation());
    row.put("CHARSET", charset.getName());
    row.put("ID", "" + charset.getId());
    row.put("DEFAULT", charset.isDefault() ? "Yes" : "No");
    row.put("COMPILED", charset.isCompiled() ? "Yes" : "No");
    row.put("SORTLEN", "" + charset.getSortLength());
    rows.add(row);
    }
    }
    return new MetadataResult("INFORMATION_SCHEMA", columns, rows);
    }

    /**
     * The modifier "FULL", in any case, selects the wider column layout. Columns are read with a
     * null catalog and schema, so dbName only labels the result. Only a Comparison condition
     * narrows the list: the string value of its right operand is the pattern for
     * ConditionFilter.matches. Any other condition returns every column.
     */
    private MetadataResult buildColumns(String dbName, String full, String tableName, Condition condition) throws Exception {
    final ColumnInfo[] columns = MetadataColumns.showColumns(full != null && full.equalsIgnoreCase("FULL"));
    final ColumnMetaData[] columnMetaData = metadata.getColumns(null, null, tableName);
    Vector<Row> columnRows = new Vector<>();
    String columnName = null;
    if (condition != null && condition instanceof Comparison) {
    Comparison comparison = (Comparison) condition;
    String columnNameWithoutTable = comparison.getRight().getValue().asString("");
    if (columnNameWithoutTable != null) {
    columnName = columnNameWithoutTable;
    }
    }
    for (ColumnMetaData column : columnMetaData) {
    // DEFAULT is always null, KEY is only "PRI" or empty, and EXTRA is only "auto_increment" or
    // empty.
    if ((columnName == null ? true : ConditionFilter.matches(columnName, column.getName()))) {
    MapRow row = new MapRow();
    row.put("FIELD", column.getName());
    row.put("TYPE", TypeNames.format(column.getType(), new int[2]));
    row.put("NULL", column.isNullable() ? "YES" : "NO");
    row.put("KEY", column.isPrimaryKey() ? "PRI" : "");
    row.put("DEFAULT", null);
    String extra = "";
    if (column.isAutoIncrement()) {
    extra += "auto_increment";
    }
    row.put("EXTRA", extra);
    row.put("PRIVILEGES", "select,insert,update,references");
    row.put("COMMENT", "");
    columnRows.add(row);
    }
    }
    return new MetadataResult(dbName, columns, columnRows);
    }

    /**
     * Builds a CREATE TABLE text from the current schema's column metadata. For a key column `id`
     * and a column `name`, the body is "\n  `id` <type>,\n  `name` <type>, \n  PRIMARY KEY(`id`)".
     * Non-nullable columns also get " NOT NULL". The whole is wrapped as "CREATE TABLE <quoted
     * name> (<body>)  DEFAULT CHARSET=utf8".
     */
    private MetadataResult buildCreateTable(TableReference tableReference) throws Exception {
    final ColumnInfo[] columns = MetadataColumns.CREATE_TABLE;
    final ColumnMetaData[] columnMetaData = metadata.getColumns(currentSchema, null, tableReference.getName());
    StringBuilder columnsDescription = new StringBuilder();
    StringBuilder keysDescription = new StringBuilder();
    String cr = "\n";
    String sp = "  ";
    for (ColumnMetaData column : columnMetaData) {
    String name = column.getName();
    int type = column.getType();
    int size = column.getSize();
    boolean key = column.isPrimaryKey();
    // Key column sizes are capped at 255 before the type text is formatted, so a key of size 1000
    // is shown with size 255.
    if (key && size > 255) {
    size = 255;
    }
    int decimalDigits = column.getDecimalDigits();
    int numPrecRadix = column.getRadix();
    String typeName = TypeNames.formatColumn(type, size, decimalDigits, numPrecRadix, Boolean.valueOf(true));
    String nullable = column.isNullable() ? "" : "NOT NULL";
    String autoIncrement = "";
    // The comma goes before every column but the first, so there is no trailing separator.
    if (columnsDescription.length() > 0) {
    columnsDescription.append(",");
    }
    columnsDescription.append(cr).append(sp).append("`").append(name).append("`");
    columnsDescription.append(" ").append(typeName);
    if (nullable != null && !nullable.equals("")) {
    columnsDescription.append(" ").append(nullable);
    }
    if (autoIncrement != null && !autoIncrement.equals("")) {
    columnsDescription.append(" ").append(autoIncrement);
    }
    if (key) {
    if (keysDescription.length() > 0) {
    keysDescription.append(", ");
    }
    keysDescription.append("`").append(name).append("`");
    }
    }
    // Key columns are listed in metadata order inside one PRIMARY KEY clause, which is appended
    // only when at least one key column exists.
    if (keysDescription.length() > 0) {
    columnsDescription.append(", ").append(cr).append(sp).append("PRIMARY KEY(").append(keysDescription.toString()).append(")");
    }
    Row row = new MapRow();
    // CREATE_TABLE must have at least two descriptors: the first names the table column, the
    // second the statement column.
    row.put(columns[0].getName(), tableReference.getName());
    row.put(columns[1].getName(), "CREATE TABLE " + tableReference.getQuotedName('`') + " " + "(" + columnsDescription + ")  DEFAULT CHARSET=utf8");
    Vector<Row> rows = new Vector<>();
    rows.add(row);
    return new MetadataResult(currentSchema, columns, rows);
    }

    /**
     * Produces one "Database" row per name in the catalog's database list.
     */
    private MetadataResult buildSchemata() throws Exception {
    final ColumnInfo[] columns = MetadataColumns.singleColumn("Database", "Database", "Database", options);
    Vector<Row> rows = new Vector<>();
    for (String databaseName : catalog.databases.getNames()) {
    Row row = new MapRow();
    row.put("Database", databaseName);
    rows.add(row);
    }
    return new MetadataResult("INFORMATION_SCHEMA", columns, rows);
    }

    /**
     * Runs a fixed query and returns its rows without copying them. If building the column
     * descriptors fails, the result is closed and the original exception is rethrown; a failure
     * while closing is swallowed so it cannot hide that exception. On success the rows are left
     * open inside the MetadataResult.
     */
    private MetadataResult buildDbDefinitions() throws Exception {
    QueryRows result = executor.execute(SqlStatement.parse("SELECT * FROM INFORMATION_SCHEMA.DB_DEFINITIONS"), null, 0);
    try {
    ColumnInfo[] columns = MetadataColumns.fromRows(result, options);
    return new MetadataResult("INFORMATION_SCHEMA", columns, result);
    } catch (Exception ex) {
    if (result != null) {
    try {
    result.close();
    } catch (Exception iex) {
    }
    }
    throw ex;
    }
    }

    /**
     * Selects six ROUTINES columns under display labels and filters on ROUTINE_SCHEMA, using
     * currentSchema when schemaName is null. With schemaName null and routineName "p", the filter
     * is ROUTINE_SCHEMA = <currentSchema> AND ROUTINE_NAME = 'p'.
     */
    private MetadataResult buildRoutines(String schemaName, String routineName) throws Exception {
    SelectStatement selectStatement = new SelectStatement(null);
    NodeList selectList = new NodeList<>();
    selectList.add(new ColumnReference("SPECIFIC_NAME", "Procedure"));
    selectList.add(new ColumnReference("SQL_MODE", "sql_mode"));
    selectList.add(new ColumnReference("ROUTINE_DEFINITION", "Create Procedure"));
    selectList.add(new ColumnReference("CHARACTER_SET_CLIENT", "character_set_client"));
    selectList.add(new ColumnReference("COLLATION_CONNECTION", "collation_connection"));
    selectList.add(new ColumnReference("DATABASE_COLLATION", "Database Collation"));
    selectStatement.setSelectList(selectList);
    selectStatement.setFrom(TableReference.builder((String) null, "INFORMATION_SCHEMA", "ROUTINES").build());
    Condition where = new Comparison(new ColumnReference("ROUTINE_SCHEMA"), ComparisonOperator.EQUAL, new Literal(LiteralType.STRING, schemaName != null ? schemaName : currentSchema));
    if (routineName != null) {
    Condition routineNameCondition = new Comparison(new ColumnReference("ROUTINE_NAME"), ComparisonOperator.EQUAL, new Literal(LiteralType.STRING, routineName));
    where = new LogicalCondition(where, LogicalOperator.And, routineNameCondition);
    }
    selectStatement.setWhere(where);
    SqlStatement statement = new SqlStatement(selectStatement);
    QueryRows result = executor.execute(statement, null, 0);
    ColumnInfo[] columns = MetadataColumns.fromRows(result, options);
    return new MetadataResult(currentSchema, columns, result);
    }

    /**
     * Emits one index row per primary-key column, numbered from 1 in metadata order. If a, b and c
     * are columns and only a and c are keys, a gets SEQ_IN_INDEX "1" and c gets "2".
     */
    private MetadataResult buildPrimaryKeys(String dbName, String tableName) throws Exception {
    final ColumnInfo[] columns = MetadataColumns.INDEXES;
    final ColumnMetaData[] columnMetaData = metadata.getColumns(null, null, tableName);
    int seq = 0;
    Vector<Row> rows = new Vector<>();
    for (ColumnMetaData column : columnMetaData) {
    if (column.isPrimaryKey()) {
    Row row = new MapRow();
    row.put("TABLE", column.getTableName());
    row.put("NON_UNIQUE", "0");
    row.put("KEY_NAME", "PRIMARY");
    row.put("SEQ_IN_INDEX", ++seq + "");
    row.put("COLUMN_NAME", column.getName());
    row.put("NULL", "");
    row.put("INDEX_TYPE", "BTREE");
    row.put("COMMENT", "");
    row.put("INDEX_COMMENT", "");
    rows.add(row);
    }
    }
    return new MetadataResult(dbName, columns, rows);
    }

    /**
     * The select list mirrors MetadataColumns.ROUTINES, with each column name aliased to its
     * label. A given condition is rewritten by DbSchemaRewriter and replaces the default filter,
     * so no schema restriction is added in that case. Without a condition, only routines whose
     * ROUTINE_SCHEMA equals dbName are listed. Any failure is wrapped by ErrorBuilder.wrap.
     */
    private MetadataResult buildRoutineList(String dbName, Condition condition) throws TdsIoException {
    final ColumnInfo[] columns = MetadataColumns.ROUTINES;
    SelectStatement selectStatement = new SelectStatement(null);
    NodeList selectList = new NodeList<>();
    for (int i = 0; i < MetadataColumns.ROUTINES.length; i++) {
    selectList.add(new ColumnReference(MetadataColumns.ROUTINES[i].getColumnName(), MetadataColumns.ROUTINES[i].getLabel()));
    }
    selectStatement.setSelectList(selectList);
    selectStatement.setFrom(TableReference.builderFor("ROUTINES").build());
    if (condition != null) {
    Condition rewritten = (Condition) NodeRewriter.transform(condition, null, new DbSchemaRewriter());
    selectStatement.setFilter(rewritten);
    } else {
    selectStatement.setFilter(new Comparison(new ColumnReference("ROUTINE_SCHEMA"), ComparisonOperator.EQUAL, new Literal(new TypedValue(LiteralType.STRING, dbName))));
    }
    try {
    SqlStatement statement = new SqlStatement(null, selectStatement, StatementType.SELECT);
    QueryRows rowsResult = executor.execute(statement, null, 0);
    return new MetadataResult(dbName, columns, rowsResult);
    } catch (Exception e) {
    throw ErrorBuilder.wrap(e);
    }
    }

    /**
     * Returns the header only; the condition is ignored.
     */
    private MetadataResult buildEmptyResult(Condition condition) throws TdsIoException {
    final ColumnInfo[] columns = MetadataColumns.EMPTY_INFO_RESULT;
    Vector<Row> rows = new Vector<>();
    return new MetadataResult("INFORMATION_SCHEMA", columns, rows);
    }

    /**
     * Returns one fixed plugin row; PLUGINS must have at least four descriptors.
     */
    private MetadataResult buildAuthPlugins() throws TdsIoException {
    Vector<Row> rows = new Vector<>();
    Row row = Rows.create();
    row.put(MetadataColumns.PLUGINS[0].getName(), "mysql_native_password");
    row.put(MetadataColumns.PLUGINS[1].getName(), "ACTIVE");
    row.put(MetadataColumns.PLUGINS[2].getName(), "AUTHENTICATION");
    row.put(MetadataColumns.PLUGINS[3].getName(), "GPL");
    rows.add(row);
    return new MetadataResult("INFORMATION_SCHEMA", MetadataColumns.PLUGINS, rows);
    }

    /**
     * Builds the same single row as buildAuthPlugins, so kinds 12 and 38 give identical results.
     */
    private MetadataResult buildAuthPluginsCopy() throws TdsIoException {
    Vector<Row> rows = new Vector<>();
    Row row = Rows.create();
    row.put(MetadataColumns.PLUGINS[0].getName(), "mysql_native_password");
    row.put(MetadataColumns.PLUGINS[1].getName(), "ACTIVE");
    row.put(MetadataColumns.PLUGINS[2].getName(), "AUTHENTICATION");
    row.put(MetadataColumns.PLUGINS[3].getName(), "GPL");
    rows.add(row);
    return new MetadataResult("INFORMATION_SCHEMA", MetadataColumns.PLUGINS, rows);
    }

    /**
     * Returns the header only, labelled with the current schema; the condition is ignored.
     */
    private MetadataResult buildEmptyResultWithSchema(Condition condition) throws TdsIoException {
    final ColumnInfo[] columns = MetadataColumns.EMPTY_SCHEMA_RESULT;
    Vector<Row> rows = new Vector<>();
    return new MetadataResult(currentSchema, columns, rows);
    }

    /**
     * Lists every table and then every view, each as a TABLE_STATUS row with ENGINE "InnoDB" and
     * an empty COMMENT. Rows are kept only if ConditionFilter.accepts passes on NAME. A null array
     * from the connection is skipped.
     */
    private MetadataResult buildTables(String dbName, String variant, Condition condition) throws Exception {
    final ColumnInfo[] columns = MetadataColumns.TABLE_STATUS;
    Vector<Row> rows = new Vector<>();
    DatabaseConnection handler = this.metadata;
    final TableInfo[] tables = handler.getTables(null, null, null);
    final TableInfo[] views = handler.getViews(null, null, null);
    if (tables != null) {
    for (TableInfo table : tables) {
    Row row = new MapRow();
    row.put("NAME", table.getName());
    row.put("ENGINE", "InnoDB");
    row.put("COMMENT", "");
    if (ConditionFilter.accepts(condition, row, "NAME")) {
    rows.add(row);
    }
    }
    }
    if (views != null) {
    for (TableInfo view : views) {
    Row row = new MapRow();
    row.put("NAME", view.getName());
    row.put("ENGINE", "InnoDB");
    row.put("COMMENT", "");
    if (ConditionFilter.accepts(condition, row, "NAME")) {
    rows.add(row);
    }
    }
    }
    return new MetadataResult("INFORMATION_SCHEMA", columns, rows);
    }

    /**
     * The header is titled from the database name, so "shop" gives "Tables_in_shop". Rows from
     * collectTableRows are kept only if the condition accepts their TableName.
     */
    private MetadataResult buildTableNames(String dbName, String full, Condition condition) throws Exception {
    String schemaTitle = "Tables_in_" + dbName;
    final ColumnInfo[] columns = MetadataColumns.showTables(full != null ? full.equalsIgnoreCase("FULL") : false, "TableName", schemaTitle, schemaTitle);
    Vector<Row> rows = collectTableRows(dbName, metadata);
    Vector<Row> filtered = new Vector<>();
    for (Row row : rows) {
    if (ConditionFilter.accepts(condition, row, "TableName")) {
    filtered.add(row);
    }
    }
    return new MetadataResult("INFORMATION_SCHEMA", columns, filtered);
    }

    /**
     * Returns an empty INDEXES header labelled with the current schema; execute passes a table
     * name as dbName, and both it and the condition are ignored.
     */
    private MetadataResult buildEmptyResultWithName(String dbName, Condition condition) throws TdsIoException {
    final ColumnInfo[] columns = MetadataColumns.INDEXES;
    Vector<Row> rows = new Vector<>();
    return new MetadataResult(currentSchema, columns, rows);
    }

    /**
     * The modifier picks which variable set the catalog returns. Names are filtered by the
     * condition, and any name whose value is null is dropped.
     */
    private MetadataResult buildStatusVariables(String variant, Condition condition) throws TdsIoException {
    final ColumnInfo[] columns = MetadataColumns.VARIABLES;
    VariableSet configuration = catalog.getVariables(variant);
    String[] names = configuration.getNames();
    Vector<String> matchingNames = new Vector<>();
    ConditionFilter.filterNames(names, condition, matchingNames);
    Vector<Row> rows = new Vector<>();
    for (int i = 0; i < matchingNames.size(); i++) {
    String name = matchingNames.get(i);
    String value = configuration.getValue(name);
    if (value != null) {
    Row row = new MapRow();
    row.put("VARIABLE_NAME", name);
    row.put("VALUE", value);
    rows.add(row);
    }
    }
    return new MetadataResult("INFORMATION_SCHEMA", columns, rows);
    }

    /**
     * Returns the header only, with an empty schema name.
     */
    private MetadataResult buildEmptyResultNoSchema() throws TdsIoException {
    final ColumnInfo[] columns = MetadataColumns.EMPTY_UNNAMED_RESULT;
    Vector<Row> rows = new Vector<>();
    return new MetadataResult("", columns, rows);
    }

    /**
     * Table rows come first, marked "BASE TABLE", then views marked "VIEW". Both lists are fetched
     * with null arguments, so dbName does not narrow them.
     */
    private Vector<Row> collectTableRows(String dbName, DatabaseConnection handler) throws Exception {
    Vector<Row> rows = new Vector<>();
    final TableInfo[] tables = handler.getTables(null, null, null);
    final TableInfo[] views = handler.getViews(null, null, null);
    if (tables != null) {
    for (TableInfo table : tables) {
    Row row = new MapRow();
    row.put("SchemaName", table.getSchema());
    row.put("TableName", table.getName());
    row.put("TABLE_TYPE", "BASE TABLE");
    rows.add(row);
    }
    }
    if (views != null) {
    for (TableInfo view : views) {
    Row row = new MapRow();
    row.put("SchemaName", view.getSchema());
    row.put("TableName", view.getName());
    row.put("TABLE_TYPE", "VIEW");
    rows.add(row);
    }
    }
    return rows;
    }

    public void setRequest(SqlStatement request) {
        this.request = request;
    }

    public QueryResult execute() throws Exception {
        ShowCommand command = (ShowCommand) request.getStatement();
        // Kinds 25, 4, 17, 33 and 32 use currentSchema as their database name.
        switch (command.getKind()) {
            case 7: //buildRoutines
            {
                return buildRoutines(command.getSchemaName(), command.getRoutineName());
            }
            case 8: //buildCreateTable
            {
                return buildCreateTable(command.getTable());
            }
            case 2: //buildCharacterSets
            {
                return buildCharacterSets(command.getCondition());
            }
            case 12: //buildAuthPluginsCopy
            {
                return buildAuthPluginsCopy();
            }
            case 25: //buildRoutineList
            {
                return buildRoutineList(currentSchema, command.getCondition());
            }
            case 3: //buildCollations
            {
                return buildCollations(command.getCondition());
            }
            case 10: //buildSchemata
            {
                return buildSchemata();
            }
            case 4: //buildColumns
            {
                return buildColumns(currentSchema, command.getModifier(), command.getTableName(), command.getCondition());
            }
            case 17: //buildPrimaryKeys
            {
                return buildPrimaryKeys(currentSchema, command.getTableName());
            }
            case 15: //buildEmptyResultWithSchema
            {
                return buildEmptyResultWithSchema(command.getCondition());
            }
            case 34: //buildEmptyResultWithName
            {
                return buildEmptyResultWithName(command.getTableName(), command.getCondition());
            }
            case 31: //buildEmptyResult
            {
                return buildEmptyResult(command.getCondition());
            }
            case 35: //buildStatusVariables
            {
                return buildStatusVariables(command.getModifier(), command.getCondition());
            }
            case 33: //buildTableNames
            {
                return buildTableNames(currentSchema, command.getModifier(), command.getCondition());
            }
            case 32: //buildTables
            {
                return buildTables(currentSchema, command.getModifier(), command.getCondition());
            }
            case 36: //buildEmptyResultNoSchema
            {
                return buildEmptyResultNoSchema();
            }
            case 38: //buildAuthPlugins
            {
                return buildAuthPlugins();
            }
            case 39: //buildDbDefinitions
            {
                return buildDbDefinitions();
            }
        }
        throw ErrorBuilder.fromError(ErrorMessage.builder("Syntax error.").code(393220).build());
    }

    /**
     * Used by buildRoutineList so that a condition written against a "Db" column filters
     * ROUTINE_SCHEMA instead.
     */
    class DbSchemaRewriter implements NodeTransformer {

        @Override
        public boolean matches(Expression node, Expression qualifier) {
            if (node instanceof Comparison) {
                if ((((Comparison) node).getLeft() instanceof ColumnReference) || (((Comparison) node).getRight() instanceof ColumnReference)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Expression rewrite(Expression node, Expression qualifier) {
            Comparison old = (Comparison) node;
            Expression lhs = old.getLeft();
            Expression rhs = old.getRight();
            if (lhs instanceof ColumnReference && StringUtil.equalsIgnoreCase("Db", old.getColumnName())) {
                lhs = new ColumnReference("ROUTINE_SCHEMA");
            }
            if (rhs instanceof ColumnReference && StringUtil.equalsIgnoreCase("Db", old.getColumnName())) {
                rhs = new ColumnReference("ROUTINE_SCHEMA");
            }
            if (lhs == old.getLeft() && rhs == old.getRight()) {
                return node;
            }
            return new Comparison(lhs, old.getOperator(), rhs);
        }
    }
}
