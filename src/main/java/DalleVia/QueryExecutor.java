package DalleVia;

/**
 * Runs SQL text as one language request (TDS_LANGUAGE, 0x21) and returns the cursor on its
 * reply.
 */
class QueryExecutor {
	private static final int LANGUAGE = 0x21;

	private final Session channel;
	private final MetaDataOptions options;
	private final String sql;

	QueryExecutor(Session channel, MetaDataOptions options, String sql) {
		this.channel = channel;
		this.options = options;
		this.sql = sql;
	}

	ResultCursor execute() throws Exception {
		if (channel.logger != null) {
			channel.logger.log(3, channel.logContext, "Executing: " + sql);
		}
		byte[] text = RequestBuffer.encodeString(sql, Charsets.forName(options.charsetName));
		RequestBuffer request = new RequestBuffer();
		request.writeByte(LANGUAGE);
		request.writeInt(text.length + 1);
		request.writeByte(0);
		request.writeBytes(text);
		return new StreamingResultSet(channel.exchange(request.toByteArray(), TdsStream.NORMAL), options);
	}

	/**
	 * Runs the SQL; the cursor reads its result.
	 */
	ResultCursor prepare() throws Exception {
		return execute();
	}
}
