/*
 * Runs one SQL query for a request and writes its result back to it. execute takes the query
 * either from the "query" parameter, parsed and bound by resolveQuery, or from the request's
 * "query", "parameters" and "queryid" attributes. It wraps the query in a StatementJob and
 * prepares and executes it through the request's DataAccess, or that object's open access when one
 * exists. populateResult emits one schema row per column unless a "rows@next" link was given, then
 * streams every data row to the request's consumer. The result set and statement are closed in
 * every case. The converter chosen in execute is kept in a field and turns non-string values into
 * text.
 */
package DalleVia;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the query given by the "query" parameter, or passed in the request's
 * attributes, and streams its rows to the request.
 *
 */
final class QueryCommand
	implements QueryHandler, ResultSetListener
{
	private String queryId;

	/**
	 * Set only on the attribute path when a non-empty "rows@next" parameter is present; when true,
	 * populateResult emits no schema rows.
	 */
	private boolean hasNextRowsLink = false;

	/**
	 * Taken from a ConnectionHandle stored under the "connection" attribute, otherwise from
	 * ValueConverter.DEFAULT.
	 */
	private ValueConverter converter;

	/**
	 * Executes the request. The keyword "query" is an SQL statement.
	 * @param request the submitted request.
	 * @throws FunctionException request processing failed
	 */
	@Override
	public void execute(RequestContext request)
		throws FunctionException
	{
		RequestParams params = request.getParams();
		// Blank query text makes resolveQuery return null, which sends control to the attribute
		// path below.
		Query query = resolveQuery(request, params.get("query"));
		String nextRows = request.getParameter("rows@next");
		if (request.getAttribute("connection") instanceof ConnectionHandle)
			converter = ((ConnectionHandle)request.getAttribute("connection")).getConverter();
		else
			converter = ValueConverter.DEFAULT.get();
		// On the parameter path this empty list is what DataAccess.execute receives; the
		// "parameters" attribute is used there only by resolveQuery for binding.
		ParameterList parameters = new ParameterList();

		StatementJob job = null;

		/*
		 * Without a "query" parameter the query, its parameters and id come from
		 * the request's attributes.
		 */
		if (query == null) {
			query = (Query)request.getAttribute("query");
			if (query == null)
				return;
			parameters = (ParameterList)request.getAttribute("parameters");
			queryId = (String)request.getAttribute("queryid");
			// Statement type 4 is chosen when the query has no parsed form and 1 otherwise; the
			// parameter path uses the same rule.
			int statementType = query.getParsed() == null ? 4 : 1;

			job = new StatementJob(query, statementType, queryId);

			Hashtable configs = new Hashtable();
			job.setProperties(configs);

			for (String key : params.getNames()) {
				Object value;
				int count = params.getCount(key);
				// A parameter given several times is stored as a String array and any other as a
				// single String; for example, a key sent as "x" and "y" maps to {"x", "y"}.
				if (count > 1) {
					String[] values = new String[count];
					for (int i = 0; i < count; i++)
						values[i] = params.getAt(key, i);
					value = values;
				}
				else
					value = params.get(key);
				configs.put(key, value);
			}
			if (nextRows != null && nextRows.length() > 0) {
				// Put after the copy loop, so a RowsLink replaces any plain value already stored
				// under "rows@next".
				configs.put("rows@next", new RowsLink(nextRows));
				hasNextRowsLink = true;
			}
		}
		else {
			int statementType = query.getParsed() == null ? 4 : 1;
			job = new StatementJob(query, statementType);
		}

		// No query? No action.
		if (query == null)
			return;

		DataAccess dataAccess = (DataAccess)request.getAttribute("dataaccess");
		PreparedStatementHandle stmt = null;
		ResultSetHandle rs = null;

		try {
			// An open access, when present, prepares and executes the statement in place of the
			// request's own DataAccess.
			DataAccess openAccess = dataAccess.getOpenAccess();
			if (openAccess != null) {
				stmt = openAccess.prepare(job);
				rs = openAccess.execute(stmt, parameters, 0);
			}
			else {
				stmt = dataAccess.prepare(job);
				rs = dataAccess.execute(stmt, parameters, 0);
			}

			// Registering this object means onComplete, which does nothing here, is the callback
			// for the result set.
			rs.setListener(this);
			populateResult(request, rs);

		}
		catch (Exception ex) {
			// Every failure, including one from populateResult, reaches the caller wrapped in a
			// core-domain error.
			throw ErrorFactory.wrap(ex, ErrorDomain.CORE);
		}
		finally {
			// The result set is closed before its statement, and errors from either close are
			// swallowed so they cannot replace the exception already being thrown.
			if (rs != null)
				try {
					rs.close();
				}
				catch (Exception nested) {
					// ignore
				}
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (Exception nested) {
					// ignore
				}
			}
		}
	}

	public void populateResult(RequestContext request, ResultSetHandle rs)
		throws Exception
	{
		// Maps each lower-cased column name to its index, plus "rows@next" to one past the last
		// column; for example, columns ID and Name give {id=0, name=1, rows@next=2}, so each row
		// vector has three slots.
		HashMap columnIndex = new HashMap();
		RowData rsRow = null;

		ColumnInfo2[] columns = rs.getColumns();
		// A result without column information emits neither schema rows nor data rows.
		if (columns == null) {
			return;
		}

		for (int i = 0; i < columns.length; i++) {
			ColumnInfo2 col = columns[i];
			// Falls back to the base column name when the column name is null; when two columns
			// lower-case to the same key, the later index wins.
			String key = (col.getColumnName() != null) ? col.getColumnName() : col.getBaseColumnName();
			columnIndex.put(key.toLowerCase(), Integer.valueOf(i));
		}
		columnIndex.put("rows@next", Integer.valueOf(columns.length));

		// generate Schema results for the columns
		if (!hasNextRowsLink) {
			for (int i = 0; i < columns.length; i++) {
				ColumnInfo2 col2 = columns[i];
				// Each schema row is built field by field and then closed by commitRow, with
				// "@isschema" set to "true" to mark it.
				request.setField("Ordinal", i + "");
				request.setField("@isschema", "true");
				request.setField("IsKey", col2.isKey() ? "true" : "false");
				request.setField("NumericScale", col2.getScale() + "");
				request.setField("NumericPrecision", col2.getPrecision() + "");
				request.setField("ColumnSize", col2.getColumnSize() + "");
				request.setField("DataTypeName", TypeNames.getName(col2.getType()));
				request.setField("Description", col2.getDescription());
				request.setField("IsAutoIncrement", col2.isAutoIncrement() ? "true" : "false");
				request.setField("BaseCatalogName", col2.getBaseCatalogName());
				request.setField("BaseSchemaName", col2.getBaseSchemaName());
				request.setField("BaseTableName", col2.getBaseTableName());
				request.setField("TableName", col2.getTableName());
				request.setField("BaseColumnName", col2.getBaseColumnName());
				request.setField("ColumnName", col2.getColumnName());
				request.commitRow();
			}
		}

		// The request must be a StreamingRequest, or this cast throws a ClassCastException after
		// the schema rows are already written.
		RowConsumer consumer = ((StreamingRequest)request).getConsumer();
		Vector rowValues = null;
		boolean nextRowsLinkSent = false;
		while (rs.next()) {
			rowValues = new Vector(columnIndex.size());
			// setSize fills every slot with null so that set(i) can address each index, including
			// the extra "rows@next" slot.
			rowValues.setSize(columnIndex.size());
			for (int i = 0; i < columns.length; i++) {
				// Each column is requested as VARCHAR, and anything that is not a String, null
				// included, is converted by converter.toText.
				Object value = rs.getValue(i, java.sql.Types.VARCHAR);
				if (!(value instanceof String)) {
					rowValues.set(i, converter.toText(value));
				}
				else
					rowValues.set(i, value);
			}

			// The query id goes only into the first row's extra slot; every later row leaves that
			// slot null.
			if (!nextRowsLinkSent && queryId != null) {
				rowValues.set(((Integer)columnIndex.get("rows@next")).intValue(), queryId);
				nextRowsLinkSent = true;
			}
			rsRow = new RowData(false, columnIndex, rowValues, null);
			consumer.accept(new RowEvent(null, rsRow));
		}

		if (!nextRowsLinkSent && queryId != null && rowValues != null)
			rowValues.set(((Integer)columnIndex.get("rows@next")).intValue(), queryId);
	}

	/**
	 * Extracts the Query object from the request detecting possible errors.
	 * @param request the request to process
	 * @param query the textual representation of the query
	 * @return the parsed Query or null if no query text was given
	 * @throws FunctionException the query could not be parsed or bound
	 */
	private static Query resolveQuery(RequestContext request, String query)
		throws FunctionException
	{
		// Missing or blank text is not an error; the null return tells execute to look in the
		// request's attributes.
		if (StringUtil.isBlank(query))
			return null;

		Query q = Query.parse(query);
		// Parsing fails only when there is no parsed form and an error is reported; a query that
		// has a parsed form goes on to binding.
		if (null == q.getParsed() && q.getError() != null)
			throw ErrorFactory.create(ErrorDomain.CORE, StringUtil.toText(q.getError()));

		try
		{
			// Binds the parsed query to the "parameters" attribute with TypeInfo.DEFAULT, and any
			// failure is wrapped as a core-domain error.
			ConnectionStringParser.bind(q, (ParameterList)request.getAttribute("parameters"), TypeInfo.DEFAULT);
		}
		catch (Exception ex)
		{
			throw ErrorFactory.wrap(ex, ErrorDomain.CORE);
		}
		return q;
	}

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void onComplete(Object source) throws Exception {
	}
}
