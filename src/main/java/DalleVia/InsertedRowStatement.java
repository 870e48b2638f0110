/*
 * Returns the row produced by an INSERT. With SupportLastResultQuery set, results come from a
 * LastResultStatement on the same query. Otherwise prepare checks the last-insert keys against the
 * target table's schema: if a column the INSERT sets has no key value, the query becomes a batch
 * of the INSERT followed by a SELECT of the row by its key. Without that batch, getResults builds
 * the rows from the stored keys.
 */
package DalleVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

class InsertedRowStatement extends BaseStatement
{
	/**
	 * Set only by prepare when the INSERT was batched with the follow-up SELECT; getResults then
	 * returns the base class's results.
	 */
	private boolean lastResultPending = false;

	@Override
	public void prepare() throws Exception
	{
		// The whole preparation, base prepare included, is skipped because getResults hands the
		// query to a LastResultStatement.
		if (connection.getBooleanProperty(ConnectionProperty.SupportLastResultQuery, false))
			return;
		
		super.prepare();

		loadTableSchemas();
		TableSchema keyInfo = null;
		String tableName = targetTable == null ? null : targetTable.getName();
		if (tableSchemas != null && tableName != null)
		{
			// Schemas are keyed by lower-case table name, so "Orders" is looked up as "orders".
			String tableKey = tableName.toLowerCase();
			if (tableSchemas.containsKey(tableKey))
				keyInfo = tableSchemas.get(tableKey);
		}

		QueryStatement statement = query.getStatement();
		if (statement == null)
			return;

		if (!statement.isOutputEnabled())
			return;

		List keyColumns = getKeyColumns();
		if (keyColumns == null || keyColumns.size() <= 0)
			return;

		DataRow keyRow = (DataRow)keyColumns.get(0);
		
		if (keyInfo != null)
		{
			// One set column with no entry in the first key row is enough to switch to the batched
			// query.
			for (ColumnValue value : query.getStatement().getColumnValues())
				if (keyRow.get(value.getColumnName()) == null)
				{
					lastResultPending = true;
					break;
				}

			if (lastResultPending)
			{
				SqlQuery rowQuery = buildInsertedRowQuery(tableName, keyInfo, keyRow);
				BatchBuilder batch = BatchBuilder.create();
				statement.setOutputEnabled(false);
				batch.add((StatementNode)statement);
				batch.add(rowQuery.getStatement().asStatement());
				replaceQuery(SqlQuery.parse(batch.build()));
			}

			return;
		}

		// Reached when output is enabled and key rows exist but no schema was found for the table,
		// or no target table name is known.
		throw SqlErrors.create(ErrorCategory.STMT, "The table '{0}' was not found in the metadata database.", new Object[] { tableName });
	}

	@Override
	public RowSet getResults() throws Exception
	{
		if (connection.getBooleanProperty(ConnectionProperty.SupportLastResultQuery, false))
		{
			LastResultStatement lastResult = new LastResultStatement();
			lastResult.setQuery(query);
			lastResult.setConnection(connection);
			lastResult.setParameters(getParameters());
			lastResult.execute();
			return lastResult.getResults();
		}
		else
		{
			if (lastResultPending)
				return super.getResults();
			
			List colList;
			if (connection.getLastInsertInfo() != null)
				colList = getKeyColumns();
			else
				colList = new ArrayList();

			SqlQuery q = query;
			if (query.getStatement() != null && query.getStatement().hasParameters())
			{
				q = ParameterBinder.bind(query, this);
			}

			InsertedRowsResult rs = new InsertedRowsResult(connection, q.getSql(), colList);
			rs.setTableSchemas(tableSchemas);
			return rs;
		}
	}

	/**
	 * Returns the keys for the named target table, or all stored keys when there is no name; a
	 * null result falls back to the default keys. Returns null when the connection has no
	 * last-insert info.
	 */
	private List<DataRow> getKeyColumns() throws Exception
	{
		String tableName = targetTable == null ? null : targetTable.getName();
		LastInsertInfo info = connection.getLastInsertInfo();
		List colList = null;
		if (info != null)
		{
			if (targetTable != null && !StringUtil.isNullOrEmpty(tableName))
			{
				colList = info.getKeysForTable(tableName);
			}
			else
			{
				colList = info.getKeys();
			}
		}

		if (colList == null && info != null)
		{
			colList = info.getDefaultKeys();
		}

		return colList;
	}

	/**
	 * Joins every key column of the schema with AND: for Id INTEGER 5 and Code VARCHAR "AB" on
	 * Orders it gives SELECT * FROM [Orders] WHERE [Id] = 5 AND [Code] = 'AB'. Numeric and boolean
	 * types are written bare, the rest quoted.
	 */
	private static SqlQuery buildInsertedRowQuery(String tableName, TableSchema keyInfo, DataRow keyRow) throws TdsIoException
	{
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM [").append(tableName).append("] WHERE ");

		boolean first = true;
		for (int i = 0; i < keyInfo.getColumnCount(); i++)
		{
			if (keyInfo.isKey(i))
			{
				if (!first)
				{
					sql.append(" AND ");
				}

				String keyName = keyInfo.getColumnName(i);
				sql.append("[").append(keyName).append("] = ");
				boolean quoted;
				switch (keyInfo.getColumnType(i))
				{
					case Types.TINYINT:
					case Types.BIGINT:
					case Types.DECIMAL:
					case Types.INTEGER:
					case Types.SMALLINT:
					case Types.FLOAT:
					case Types.DOUBLE:
					case Types.BOOLEAN:
						quoted = false;
						break;
					default:
						quoted = true;
						break;
				}

				String keyValue = keyRow.get(keyName);
				if (StringUtil.isNullOrEmpty(keyValue))
				{
					throw SqlErrors.create(ErrorCategory.STMT, "Unable to retrieve the inserted key '{0}', the data source does not support this functionality.", new Object[] { keyName });
				}

				// Quotes inside a quoted value are doubled so the literal stays intact.
				if (!quoted)
				{
					sql.append(keyValue);
				}
				else
					sql.append("'").append(keyValue.replace("'", "''")).append("'");

				first = false;
			}
		}

		return SqlQuery.parse(sql.toString());
	}
}
