/*
 * Sends SQL text as a command: the constructor starts the request and writes the SQL, and execute
 * hands the buffered bytes to a StreamingResultSet that reads the reply.
 */
package DalleVia;

final class SqlCommandExecutor extends TdsCommand 
{
	private final RequestBuffer request;
	private final String sql;
	
	public SqlCommandExecutor(TdsConnection tdsConnection, SessionInfo info, String sql) throws Exception
	{
		super(tdsConnection, info);

		this.request = RequestBuffer.create();
		this.sql = sql;
		
		beginRequest(connection, request);
		sendSql(sql, false);
	}

	@Override
	public ResultCursor execute() throws Exception
	{
		TdsInput input = inputFactory.createInput(request.getBuffer(), 0, request.getLength(), (short) 1);
		request.reset();
		StreamingResultSet resultSet = null;
		try
		{
			resultSet = new StreamingResultSet(input, info);
			TokenChecks.check(170, resultSet.readFirstToken());
		}
		catch(Exception ex)
		{
			// A failure while reading the first token closes the result set before rethrowing it.
			if(resultSet != null)
				resultSet.close();
			throw ex;
		}
		return resultSet;
	}

	/**
	 * With append true a ";" goes first, so "SELECT 2" after "SELECT 1" makes "SELECT 1;SELECT 2".
	 */
	public void sendSql(final String sql, final boolean append) throws Exception
	{
		if (append)
			TdsWriter.writeString((OutputSink) request, ";" + sql);
		else
			TdsWriter.writeString((OutputSink) request, sql);
	}
}
