/*
 * Base class for reading one result from a session's token stream. The constructor marks the
 * session unavailable. When bit 0 of action is set, it reads tokens until the next one is a row
 * token (209 or 210), a return-value token has been read, or input runs out. It keeps the last
 * row-format token for column metadata, collects the other recognised tokens in packets, and adds
 * done-token counts into rowCount. Subclasses implement nextRow and may take over token types
 * through isSkippable and readExtended. getValue decodes raw column bytes in decodeValue, and
 * close, which runs only once, skips unread input and releases the session.
 */
package DalleVia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

abstract class ResultCursor
{
	protected final TdsInput						input;

	protected final ConnectionInfo context;

	protected final TdsSession session;

	/** The session, under the name the streaming cursor reads it by. */
	protected final TdsSession info;

	/** Return status and return value tokens read with the rows. */
	protected final List<Token> outputTokens = new ArrayList<Token>();

	/** Set when the statement is canceled; reading then fails. */
	protected volatile boolean canceled;

	/**
	 * Built from the last row-format token read before the rows, or from an empty column list when
	 * none arrived; it stays null when bit 0 of action is clear.
	 */
	protected ResultMetadata				 metadata;

	/** Values of the current row */
	protected Object[]								values;

	/** -1 until a countable done token is read, then the accumulated row count */
	protected long   rowCount;

	/** Mapping between column names and indices */
	protected HashMap<String, Integer>					 columnIndex;

	/**
	 * Tokens read before the rows.
	 */
	protected final List<Token>	packets;

	/**
	 * Passed to the row format reader.
	 */
	protected List<RowPacket>		rowPackets;

	/**
	 * Makes close run only once, so a second call neither aborts again nor touches the session.
	 */
	private   boolean				   finished	= false;

	/**
	 * Set by abort, which close calls when buffered input still has unread data.
	 */
	protected boolean				   closed	= false;

	protected ResultCursor(TdsInput input, TdsSession session, int action)
		throws Exception
	{
		this.input = input;
		this.context = session.getConnectionInfo();
		this.session = session;
		this.info = session;
		// -1 separates "no countable done token seen" from a real count of 0.
		this.rowCount = -1;

		// The session stays unavailable until close sets it available again.
		this.session.setAvailable(false);
		this.packets = new ArrayList<Token>();
		this.rowPackets = new ArrayList<RowPacket>();

		// With bit 0 clear nothing is read here, and metadata, values and columnIndex stay null
		// until something else sets them.
		if ((action & 1) == 1)
		{
			// An empty starting row format lets metadata be built even when no format token
			// precedes the rows; each later format token replaces the previous one.
			RowFormatToken r = new RowFormatToken(new ColumnInfo[0]);
			while (true)
			{
				// Stop at the first row token.
				if (input.peekTokenType() == 209 || input.peekTokenType() == 210)
				{
					break;
				}
				Token packet = readPacket(input, context.tdsVersion);
				if (packet.type == 129)
				{
					r = (RowFormatToken)packet;
				}
				else if (packet.type == 165)
				{
					packets.add(packet);
				}
				else if (packet.type == 164)
				{
					packets.add(packet);
				}
				else if (packet.type == 170)
				{
					ErrorToken errorToken = (ErrorToken)packet;
					packets.add(errorToken);
				}
				// Accumulate rows affected in a done packet
				else if (packet.type == 253)
				{
					DoneToken done = (DoneToken)packet;
					accumulate(done.status, done.state, done.count);
					packets.add(packet);
				}
				else if (packet.type == 229)
				{
					ExtendedErrorToken extendedErrorToken = (ExtendedErrorToken)packet;
					packets.add(extendedErrorToken);
				}
				else if (packet.type == 172)
				{
					ReturnValueToken returnValueToken = (ReturnValueToken)packet;
					packets.add(returnValueToken);
					// Reading stops after the first return-value token, leaving anything after it
					// to the subclass.
					break;
				}
				else if (packet.type == 121)
				{
					ReturnStatusToken returnStatusToken = (ReturnStatusToken)packet;
					packets.add(returnStatusToken);
				}
				else
					if ((packet.type == 255))
				{
					DoneProcToken v = (DoneProcToken)packet;
					accumulate(v.status, v.state, v.count);
					packets.add(packet);
				}
				else if ((packet.type == 254))
				{
					DoneInProcToken v = (DoneInProcToken)packet;
					accumulate(v.status, v.state, v.count);
					packets.add(packet);
				}
				else if (packet.type == 227)
				{
					EnvChangeToken envChangeToken = (EnvChangeToken)packet;
					// Only these four change types are kept; their new value is read as an
					// unsigned 32-bit integer from byte 0, or 0 when absent. Other change types,
					// like any unlisted token type, are read and dropped.
					if (envChangeToken.changeType == 8 || envChangeToken.changeType == 9 || envChangeToken.changeType == 10 || envChangeToken.changeType == 17)
					{
						if (envChangeToken.newValue == null)
						{
							session.setEnvironmentValue(0L);
						}
						else
						{
							session.setEnvironmentValue(ByteUtil.readUInt32((byte[]) envChangeToken.newValue, 0));
						}
						packets.add(envChangeToken);
					}
				}

				// Input that ends before any row token ends the scan with whatever format was
				// seen.
				if (!input.hasMore())
				{
					break;
				}

			}
			metadata = new ResultMetadata(r.columns);
			values = new Object[metadata.columnCount];

			columnIndex = new HashMap<String, Integer>();
			for (int i = 0; i < metadata.columns.length; i++)
			{
				ColumnInfo col = metadata.columns[i];
				// Names are mapped exactly as given, with no case folding; a repeated name keeps
				// its last index.
				columnIndex.put(col.name, i);
			}
		}
	}

	protected ResultCursor(TdsInput input, TdsSession session)
		throws Exception
	{
		// Action 1 sets bit 0, so this constructor always reads the tokens that come before the
		// rows.
		this(input, session, 1);
	}

	/**
	 * Reads the next data row, returning true if a row is successfully
	 * read, false if we reach EOF.
	 */
	public boolean nextRow()
		throws Exception
	{
		return readNext();
	}

	/**
	 * Reads tokens up to the next row; false at the end of the current result.
	 */
	public abstract boolean readNext()
		throws Exception;

	public boolean next()
		throws Exception
	{
		return nextRow();
	}

	protected void clearRow()
	{
		if (values != null)
		{
			Arrays.fill(values, null);
		}
	}

	/**
	 * accumulate passes the token's status as status and its state as state.
	 */
	private static boolean isCountable(long tdsVersion, int status, int state)
	{
		// The row count is used only when bit 0x10 of the status is set.
		if ((status & 16) != 16)
		{
			return false;
		}

		if (tdsVersion < 112)
		{
			return true;
		}

		return DoneToken.isCountableState(state);
	}

	protected void accumulate(
							int status,
							int state,
							long rowCount)
	{
		if (!isCountable(context.tdsVersion, status, state))
		{
			return;
		}

		// The first countable count replaces -1 instead of adding to it; for example, counts 5 and
		// then 3 give 0 + 5 = 5 and then 8.
		this.rowCount = (this.rowCount < 0 ? 0 : this.rowCount) + rowCount;
	}

	protected void releaseStream()
		throws Exception
	{
		// Only buffered input has anything to release; other inputs are left as they are.
		if (input instanceof BufferedTdsInput)
		{
			((BufferedTdsInput) input).release();
		}
	}

	public long getRowCount()
	{
		return rowCount;
	}

	public void close()
		throws Exception
	{
		if (finished)
		{
			return;
		}

		// Leftover buffered tokens are skipped before the session is made available; non-buffered
		// input is not skipped here.
		if (input instanceof BufferedTdsInput && !((BufferedTdsInput) input).isExhausted())
		{
			abort();
		}
		session.setAvailable(true);
		finished = true;
	}

	public ColumnInfo[] getColumns()
		throws Exception
	{
		return metadata.columns;
	}

	public Object getValue(int col)
		throws Exception
	{
		return getValue(col, false);
	}

	public Object getValueByName(String column)
		throws Exception
	{
		// An unknown name returns null, just like a column whose value is null.
		if (!columnIndex.containsKey(column))
		{
			return null;
		}
		return getValue(columnIndex.get(column).intValue());
	}

	public Object getValue(int col, boolean raw)
		throws Exception
	{
		Object v = values[col];
		// A slot holding an Exception is thrown when read, so a failure for one column surfaces
		// only when that column is accessed.
		if (v instanceof Exception)
		{
			throw (Exception)v;
		}
		// With raw true the raw stored value is returned and decodeValue is bypassed.
		return raw ? v : convertValue(v, getColumns()[col], raw);
	}

	public Object getAt(int col)
		throws Exception
	{
		return getValue(col);
	}

	public Object getObject(int col)
		throws Exception
	{
		return getValue(col);
	}

	/**
	 * The value of the named column, the name matched exactly first and then in any case; an
	 * unknown name gives null.
	 */
	public Object getValue(String column)
		throws Exception
	{
		if (columnIndex != null && !columnIndex.containsKey(column))
		{
			for (String name : columnIndex.keySet())
			{
				if (name != null && name.equalsIgnoreCase(column))
				{
					return getValueByName(name);
				}
			}
		}
		return getValueByName(column);
	}

	public Object get(String column)
		throws Exception
	{
		return getValue(column);
	}

	/**
	 * The messages of the reply read so far: server messages, done tokens and the like.
	 */
	public List<Token> getMessages()
	{
		return packets;
	}

	public List<Token> getWarnings()
	{
		return packets;
	}

	/**
	 * The rows the statements affected, 0 when no count came.
	 */
	public long getAffectedRows()
	{
		return rowCount < 0 ? 0 : rowCount;
	}

	/**
	 * Returns the tokens read before the rows.
	 */
	public List<Token> getPackets()
	{
		return packets;
	}

	protected Token readPacket(TdsInput input, long serialVersion)
		throws Exception
	{
		int type = input.readTokenType();
		Token token = null;

		// Always false in this class, so every token is read by the switch below unless a subclass
		// overrides isSkippable.
		if (isSkippable(type))
		{
			// Pluggable extension for token types handled by subclasses
			token = readExtended(input, type, serialVersion);
		}
		else
		{
			switch (type)
			{
				case 129:
					// The row-format reader fills rowPackets and follows the format options of the
					// connection context.
					token = TokenConstants.readRowFormat(this.input, context.tdsVersion, context.rowFormatOption, rowPackets, context.rowFormatWide, context.rowFormatLongNames, context.rowFormatBigTime, context.rowFormatUnicode, context.rowFormatLargeIds);
					break;
				case 163:
					token = TokenConstants.readComputeFormat(input, serialVersion, context.computeFormatOption);
					break;
				case 209:
					// Row reading hands the shared values array and the current columns to
					// RowReader, so metadata must already be set.
					token = RowReader.readRow(input, metadata.columns, values, serialVersion);
					break;
				case 210:
					token = RowReader.readParamRow(input, metadata.columns, values, context.tdsVersion);
					break;
				default:
					token = TokenConstants.readToken(input, type, serialVersion);
					break;
			}
		}

		return token;
	}

	/**
	 * Check whether a token of a given type should be delegated
	 * to the readExtended() method for evaluation. This should
	 * be overridden by subclasses.
	 */
	protected boolean isSkippable(int type)
	{
		return isKnownToken(type);
	}

	/**
	 * The token types a subclass reads itself through readToken.
	 */
	protected boolean isKnownToken(int tokenID)
	{
		return false;
	}

	protected Token nextToken(TdsInput input, long serialVersion)
		throws Exception
	{
		return readPacket(input, serialVersion);
	}

	protected Token readExtended(TdsInput input, int type, long serialVersion)
		throws Exception
	{
		return readToken(input, type, serialVersion);
	}

	/**
	 * Reads a token the row and format cases don't cover.
	 */
	protected Token readToken(TdsInput stream, int tokenID, long startPos)
		throws Exception
	{
		return TokenConstants.readToken(stream, tokenID, startPos);
	}

	protected Object convertValue(Object value, ColumnInfo column, boolean nested)
		throws Exception
	{
		return decodeValue(value, column, nested);
	}

	protected void abort()
		throws Exception
	{
		// Marks the cursor closed and discards the rest of the input.
		closed = true;
		input.skipRemaining();
	}

	/**
	 * Transforms a raw value read from the input into the type and form
	 * required.
	 */
	protected Object decodeValue(
								 Object v,
								 ColumnInfo col,
								 boolean raw)
		throws Exception
	{
		// start and end are byte offsets into the raw array, so text spans end minus start bytes;
		// for example, start 4 and end 10 decode 6 bytes.
		int offset = col.start;
		int length = col.end;

		if (v != null)
		{
			switch (col.dataType.typeCode)
			{
				case 35:
				case 167:
				case 175:
					// Character types are decoded with the column's own converter; the unicode
					// group further down uses TextEncodings.UNICODE.
					if (!raw)
						v = col.dataType.converter.decode((byte[]) v, offset, length - offset);
					break;
				case 36:
					v = input.decodeUniqueIdentifier((byte[]) v, offset);
					break;
				case 40:
					v = input.decodeDate((byte[]) v, offset);
					break;
				case 41:
					v = input.decodeTime((byte[]) v, offset, col.dataType.scale);
					break;
				case 42:
					v = input.decodeDateTime2((byte[]) v, offset, col.dataType.scale, -1);
					break;
				case 43:
					// The mode is compared ignoring case. The offset value passed in comes from
					// the two bytes just before end, read as an unsigned 16-bit number.
					if (StringUtil.equalsIgnoreCase(context.timeZoneMode, "LOCAL"))
					{
						v = input.decodeDateTimeOffsetLocal((byte[]) v, offset, col.dataType.scale, ByteUtil.readUInt16((byte[]) v, length - 2), true);
					}
					else
					{
						v = input.decodeDateTimeOffset((byte[]) v, offset, col.dataType.scale, ByteUtil.readUInt16((byte[]) v, length - 2));
					}
					break;
				case 58:
				case 61:
				case 111:
					// These types pass start and end as given rather than a length, together with
					// the server version.
					v = input.decodeDateTime((byte[]) v, col.start, col.end, context.tdsVersion);
					break;
				case 99:
				case 231:
				case 239:
				case 241:
					if (!raw)
					{
						v = ByteUtil.decodeString((byte[]) v, offset, length - offset, TextEncodings.UNICODE);
					}
					break;
				default:
					break;
			}
		}
		// A null value and any type code not listed above are returned exactly as read.
		return v;
	}
}
