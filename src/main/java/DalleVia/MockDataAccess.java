/*
 * Stands in for a data source in tests. Instances are shared through a static table keyed by
 * lowercased name, and tests fill the public fields to decide what metadata, capabilities and
 * query results come back. Calls to getColumns, executeQuery and cancelQuery are recorded through
 * CallRecorder. executeQuery matches the statement's exact SQL text against the results table.
 * begin and commit do nothing, and the connection and driver factory hooks return null.
 */
package DalleVia;

import java.util.HashMap;
import java.util.Hashtable;

public class MockDataAccess extends DataAccessBase {
    /**
     * One table is shared by all callers in the process, so state set on a named instance persists
     * between lookups.
     */
    private static Hashtable<String, MockDataAccess> instances = new Hashtable<String, MockDataAccess>();

    private String name;

    public FetchedData resultSet;

    public ColumnInfo2[] columns;

    public TableInfo[] procedures;

    public PrimaryKeyInfo[] primaryKeys;

    public Hashtable<String, ExecutionResult> results = new Hashtable<String, ExecutionResult>();

    public Capabilities capabilities = new Capabilities();

    private boolean autoCommit;

    /**
     * Lookup is case-insensitive: a new instance, with no data source, is stored under the
     * lowercased name, and later calls with "Foo" or "FOO" return that same object.
     */
    public static MockDataAccess getInstance(String name) {
        String key = name.toLowerCase();
        if (instances.containsKey(key)) {
            return instances.get(key);
        }

        MockDataAccess dal = new MockDataAccess(null);
        dal.name = name;
        instances.put(name.toLowerCase(), dal);
        return dal;
    }

    /**
     * The name comes from the connection string, and each call replaces the instance's data source
     * with the latest connection.
     */
    public static MockDataAccess forConnection(DataSourceInfo connection) {
        String name = extractMockName(connection).toLowerCase();
        MockDataAccess dal = getInstance(name);
        if (dal == null) {
            dal = new MockDataAccess(connection);
            dal.name = name;
            instances.put(name.toLowerCase(), dal);
        }
        dal.dataSource = connection;
        return dal;
    }

    /**
     * Defaults: one primary key testKey on account.id, capabilities marked supported with twelve
     * operations, and auto-commit on.
     */
    protected MockDataAccess(DataSourceInfo connection) {
        super(connection);
        capabilities.supported = true;

        primaryKeys = new PrimaryKeyInfo[] { new PrimaryKeyInfo((short) 1, "testKey", null, null,
                "account", "id", null) };
        capabilities.operations = new String[] { "CREATE", "ALTER", "DROP", "INSERT", "UPDATE", "DELETE",
                "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE", "ORDERBY", "LIMIT" };

        autoCommit = true;
    }

    @Override
    public void connect() throws Exception {
    }

    @Override
    public void reset() throws Exception {

    }

    /**
     * Records catalog, schema and table but not the column argument, and returns the columns field
     * as set, null if never set.
     */
    @Override
    public ColumnInfo2[] getColumns(String catalog, String schemaPattern, String tableNamePattern,
            String column) throws Exception {
        CallRecorder.record("getColumns", new Object[] { catalog, schemaPattern, tableNamePattern });
        return columns;
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table)
            throws Exception {
        return primaryKeys;
    }

    @Override
    public TableInfo[] getProcedures(String catalog, String schema, String procedureName,
            String[] procedureType) throws Exception {
        return procedures;
    }

    @Override
    public ExecutionResult executeQuery(Statement stm, ParameterList pl, int flags) throws Exception {
        String sql = stm.getQuery().getStatement().getSql();
        CallRecorder.record("executeQuery", new Object[] { stm.getQuery().getStatement().getSql(), pl });
        // Keys are exact SQL strings, so a difference in case or spacing misses and returns null.
        if (results.containsKey(sql)) {
            return results.get(sql);
        }

        return null;
    }

    @Override
    public String getDataSourceName() {
        return "TestDataAccess";
    }

    @Override
    protected String createConnectionString(HashMap<String, String> connectionProperties)
            throws Exception {
        return null;
    }

    @Override
    protected NativeConnection createConnection(String connectionString, String connectionName,
            java.util.HashMap<String, String> details) throws Exception {
        return null;
    }

    @Override
    protected DataDriver createDriver() {
        return null;
    }

    @Override
    public Capabilities getCapabilities() {
        return capabilities;
    }

    /**
     * Advances the segment until it reports no more, then returns the prepared resultSet, whatever
     * the segment held.
     */
    @Override
    public FetchedData fetchResult(ExecutionResult segment, ObjectName pi, FetchCursor cursor) throws Exception {
        // Drain the result before handing back the prepared data
        while (segment.advance()) {
        }

        return resultSet;
    }

    @Override
    public void cancelQuery(Statement stm) throws Exception {
        // The call is recorded before the base class handles it.
        CallRecorder.record("cancelQuery", new Object[] { stm.getQuery().getStatement().getSql() });
        super.cancelQuery(stm);
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {
        this.autoCommit = autoCommit;
    }

    @Override
    public boolean isAutoCommit() throws Exception {
        return autoCommit;
    }

    @Override
    public void begin() throws Exception {

    }

    @Override
    public void commit() throws Exception {

    }

    @Override
    protected String[] getConnectionArgs() throws Exception {
        return new String[] { null, null };
    }

    /**
     * True for any name starting with test, ignoring case: TestDb gives true and an empty or null
     * name gives false.
     */
    public static boolean isTestConnection(String databaseName) {
        return !StringUtil.isEmpty(databaseName) && StringUtil.startsWithIgnoreCase(databaseName, "test");
    }

    /**
     * Scans every token of the connection string, so if mockname appears twice the later value,
     * lowercased, is kept; an exception stops the scan and returns what was found so far.
     */
    private static String extractMockName(DataSourceInfo connection) {
        String result = "";
        try {
            String connectionString = connection.getProperty("connectionstring");
            ConnectionStringParser parser = new ConnectionStringParser(connectionString);
            ConnectionStringToken token;
            while ((token = parser.next()) != null) {
                if (StringUtil.equalsIgnoreCase("mockname", token.key)) {
                    result = token.value.toLowerCase();
                }
            }
        } catch (Exception ex) {

        }

        return result;
    }
}
