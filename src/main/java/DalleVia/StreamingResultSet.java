/*
 * Reads a token stream as a result cursor. readNext consumes tokens until a row, the end of a
 * result or a new row format, moving state between Init, Row, Done_Proc and Rows_Done; hasNextRow
 * uses that state to move on to the next result. readToken parses each token type and keeps
 * output-parameter tokens in returnValue, and convertValue turns raw column bytes into strings,
 * dates and times.
 */
package DalleVia;

import java.util.HashMap;

class StreamingResultSet extends ResultCursor
{
	private RowState state;
	private ParamFormatToken returnValue;

	public StreamingResultSet(TdsInput s, SessionInfo info)
			throws Exception
	{
		super(s, info);
		initState();
	}

	public StreamingResultSet(TdsInput s, SessionInfo info, int fetchSize)
			throws Exception
	{
		super(s, info, fetchSize);
		initState();
	}

	/**
	 * Starts in Row when the base constructor left metadata with columns, otherwise in Init, where
	 * hasNextRow returns false.
	 */
	private void initState()
	{
		if (metadata.columns.length > 0)
			state = RowState.Row;
		else
			state = RowState.Init;
	}

	public ParamFormatToken getReturnValue()
	{
		return returnValue;
	}

	/**
	 * From Row, reads past the current result's remaining rows up to its done token, then past any
	 * further done tokens, and returns true only if a new row format set the state back to Row.
	 * From Done_Proc only the second step runs.
	 */
	public boolean hasNextRow() throws Exception
	{
		if (canceled)
			throw Messages.error("The query was canceled.");

		if (!input.hasMore())
			return false;

		if (state == RowState.Rows_Done)
			return false;

		if (state == RowState.Row)
		{
			do
			{
				readNext();
			}
			while (state != RowState.Done_Proc && input.hasMore());

			do
			{
				readNext();
			}
			while (state == RowState.Done_Proc && input.hasMore());

			return state == RowState.Row;
		}
		else if (state == RowState.Done_Proc)
		{
			do
			{
				readNext();
			}
			while (state == RowState.Done_Proc && input.hasMore());

			return state == RowState.Row;
		}
		else if (state == RowState.Init)
		{
			return false;
		}

		return false;
	}

	@Override
	public boolean readNext() throws Exception
	{
		if (canceled)
			throw Messages.error("The query was canceled.");
		
		// clearRow runs before anything else, even when no input is left.
		clearRow();

		if (!input.hasMore())
			return false;

		// Reads tokens until a row, the end of a procedure or a new row format arrives.
		do
		{
			// Token types not handled below are read and ignored; running out of input ends the
			// loop with false.
			Token token = nextToken(input, info.serverFlags);
			// Rows of type 209 are read into values by readToken before this returns true.
			if (token.type == 210 || token.type == 209)
			{
				return true;
			}
			else if (token.type == 253)
			{
				DoneToken doneToken = (DoneToken) token;
				// Done counts add up across statements, while a done-in-proc count replaces the
				// total. A done ends the statement's result, as a done-in-proc does.
				accumulate(doneToken.status, doneToken.state, doneToken.count);
				state = RowState.Done_Proc;
				return false;
			}
			else if (token.type == 229)
			{
				// Errors are thrown; informational messages are kept with the other messages.
				ValueReader.checkError(229, java.util.Collections.singletonList(token));
				packets.add(token);
			}
			else if (token.type == 255)
			{
				DoneInProcToken doneToken = (DoneInProcToken) token;
				rowCount = doneToken.count;
				state = RowState.Done_Proc;
				return false;
			}
			else if (token.type == 121)
			{
				// The loop goes on after this token, so a later done token in the same call can
				// still replace Rows_Done with Done_Proc.
				state = RowState.Rows_Done;
				outputTokens.add(token);
			}
			else if (token.type == 172)
			{
				outputTokens.add(token);
			}
			else if (token.type == 129)
			{
				// A new row format replaces metadata, the value array and the name-to-index map;
				// with duplicate column names the map keeps the last index. Returning false leaves
				// hasNextRow to see the new result through the Row state.
				RowFormatToken formatToken = (RowFormatToken) token;
				metadata = new ResultMetadata(formatToken.columns);
				values = new Object[metadata.columnCount];
				columnIndex = new HashMap<>();

				for (int i = 0; i < metadata.columns.length; i++)
				{
					ColumnInfo column = metadata.columns[i];
					columnIndex.put(column.name, i);
				}
				
				state = RowState.Row;
				return false;
			}
		}
		while (input.hasMore());

		return false;
	}

	@Override
	protected boolean isKnownToken(int tokenID)
	{
		// Ids parsed by readToken below are reported as known; any other id is left to the base
		// class.
		if (tokenID == 209 || tokenID == 97 || tokenID == 238 || tokenID == 236 || tokenID == 174)
			return true;
		else if (tokenID == 229 || tokenID == 227 || tokenID == 173)
			return true;
		else if (tokenID == 32 || tokenID == 172)
			return true;

		return super.isKnownToken(tokenID);
	}

	@Override
	protected Token readToken(TdsInput stream, int tokenID, long startPos)
			throws Exception
	{
		// Tokens 32 and 236 both set returnValue, so getReturnValue gives the last one read.
		if (tokenID == 32)
		{
			returnValue = (ParamFormatToken) TokenCodec.parseParamFmtWithValues(stream, Charsets.forName(info.charsetName), true, startPos);
			return returnValue;
		}
		else if (tokenID == 97)
			return TokenCodec.parseRowFmt2(stream, Charsets.forName(info.charsetName));
		else if (tokenID == 172)
			return TokenCodec.parseReturnValue(stream, startPos, Charsets.forName(info.charsetName));
		else if (tokenID == 173)
			return TokenCodec.parseLoginAck(stream, Charsets.forName(info.charsetName));
		else if (tokenID == 174)
			return TokenCodec.parseControl(stream, Charsets.forName(info.charsetName));
		else if (tokenID == 209)
			return TokenCodec.readRowValues(stream, metadata.columns, values, startPos);
		else if (tokenID == 227)
			return TokenCodec.parseEnvChange(input, Charsets.forName(info.charsetName));
		else if (tokenID == 229)
			return TokenCodec.parseEed(stream, Charsets.forName(info.charsetName));
		else if (tokenID == 236)
		{
			// Output parameters in the standard format are kept, with their values, as token 32's are.
			returnValue = (ParamFormatToken) TokenCodec.parseParamFmt(stream, Charsets.forName(info.charsetName), true, startPos);
			return returnValue;
		}
		else if (tokenID == 238)
			return TokenCodec.parseRowFmt(stream, Charsets.forName(info.charsetName));
		else
			return super.readToken(stream, tokenID, startPos);
	}

	/**
	 * Converts by descriptor type; null stays null and unlisted types come back unchanged. Where
	 * the statement's null mode is 1, an empty value becomes null.
	 */
	@Override
	protected Object convertValue(Object value, ColumnInfo column, boolean nested) throws Exception
	{
		if (value == null)
			return value;
		
		switch (column.descriptor.type)
		{
		case 34:
		case 37:
		case 45:
			if (context.getStatement() != null && 1 == ((SqlStatement)context.getStatement()).getNullMode() && ((byte[])value).length == 0)
				value = null;
			return value;

		case 35:
		case 39:
		case 47:
		case 167:
		case 175:
			// Nested values keep their raw bytes; otherwise the slice from column.offset to
			// column.end is decoded with the session charset. In null mode 1 an empty string
			// becomes null, and with info.emptyForSingleSpace a lone space becomes "".
			if (!nested)
			{
				value = ByteDecoder.decode((byte[])value, column.offset, column.end - column.offset, Charsets.forName(info.charsetName));
				if (context.getStatement() != null && 1 == ((SqlStatement)context.getStatement()).getNullMode())
				{
					String s = (String)value;
					if (s.length() == 0)
						value = null;
					else if (s.length() == 1 && s.charAt(0) == ' ' && info.emptyForSingleSpace)
						value = "";
				}
			}
			return value;

		case 40:
			value = input.decodeDate((byte[])value, column.offset);
			return value;
		case 41:
			value = input.decodeTime((byte[])value, column.offset, column.dataType.scale);
			return value;
		case 42:
			value = input.decodeDateTimeWithOffset((byte[])value, column.offset, column.dataType.scale, -1);
			return value;
		case 43:
			// Reads a short from the last two bytes of the value and passes it where case 42
			// passes -1.
			value = input.decodeDateTimeWithOffset((byte[])value, column.offset, column.dataType.scale, ByteDecoder.readShort((byte[])value, column.end - 2));
			return value;

		case 49:
		case 123:
			value = input.decodeCompactDate((byte[])value, column.offset);
			return value;
		case 51:
		case 147:
			value = input.decodeCompactTime((byte[])value, column.offset);
			return value;

		case 58:
		case 61:
		case 111:
			value = input.decodeDateTime((byte[])value, column.offset, column.end, info.serverFlags);
			return value;

		// Unicode types
		case 99:
		case 174:
		case 231:
		case 239:
			if (!nested)
			{
				// Unlike the single-byte text case, a lone space is kept as it is.
				value = ByteDecoder.decode((byte[])value, column.offset, column.end - column.offset, Charsets.UNICODE);
				if (context.getStatement() != null && 1 == ((SqlStatement)context.getStatement()).getNullMode() && ((String)value).length() == 0)
					value = null;
			}
			return value;
					
		case 187:
			value = input.decodeBigDateTime((byte[])value, column.offset);
			return value;
		case 188:
			value = input.decodeBigTime((byte[])value, column.offset);
			return value;

		// Long-length column: base types 34 and 35 (unichar, univarchar) are decoded as Unicode
		// text, anything else stays binary.
		case 225:
			if ((column.baseType == 34L || column.baseType == 35L) && !nested)
			{
				// Decodes the whole array from index 0, not from column.offset, and returns before
				// the null-mode check, so an empty value is not turned into null.
				value = ByteDecoder.decode((byte[])value, 0, ((byte[])value).length, Charsets.UNICODE);
				return value;
			}
			if (context.getStatement() != null && 1 == ((SqlStatement)context.getStatement()).getNullMode() && ((byte[])value).length == 0)
				value = null;
			return value;

		} // switch (column.descriptor.type)
		return value;
	}

	/**
	 * Init has no columns yet, Row has an active row format, Done_Proc follows a done token, and
	 * Rows_Done follows token 121.
	 */
	enum RowState
	{
		Init, Row, Done_Proc, Rows_Done
	}
}
