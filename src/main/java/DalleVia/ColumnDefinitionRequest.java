/*
 * Builds and sends a request that describes a statement's result columns, then returns a streaming
 * cursor over the response. First it rewrites each column's data type code in place from the
 * column's type name, so the caller's ColumnInfo objects are changed. It then writes a request
 * token, the statement text in the connection's charset and one null parameter per column. It
 * sends these bytes on the channel and reads one expected token before returning the cursor.
 */
package DalleVia;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Request that describes the column definitions of a statement.
 */
final class ColumnDefinitionRequest extends TdsRequest
{
    private final List<ColumnInfo> columns;
    private final String sql;
    private final int maxRows;

    public ColumnDefinitionRequest
    (
        Session session,
        String   sql,
        List<ColumnInfo> columns,
        ResponseHandler  handler
    )
        throws Exception
    {
        // The public constructor passes -1 as maxRows.
        this(session, -1, sql, columns, handler);
    }

    private ColumnDefinitionRequest
    (
        Session session,
        int      maxRows,
        String   sql,
        List<ColumnInfo> columns,
        ResponseHandler  handler
    )
        throws Exception
    {
        super(session, handler);
        this.maxRows = maxRows;
        this.sql = sql;
        this.columns = columns;
    }

    @Override
    public ResultCursor execute() throws Exception
    {
        // Fix up column type.
        for (ColumnInfo column : columns)
        {
            // The type name is lowercased so that the name checks ignore case. The order of the
            // checks matters: "datetime" is tested before "date", so "smalldatetime" takes the
            // first branch rather than the date branch.
            String type = column.metadata.typeName.toLowerCase();

            if (type.contains("datetime") || type.equals("timestamp"))
            {
                column.metadata.dataType = 187;
            }
            else if (type.contains("date"))
            {
                column.metadata.dataType = 123;
            }
            else if (type.equals("binary") || type.equals("varbinary"))
            {
                column.metadata.dataType = 37;
            }
            else if (type.equals("real"))
            {
                column.metadata.dataType = 59;
            }
            else if (type.equals("float"))
            {
                column.metadata.dataType = 62;
            }
            else if (type.equals("bit"))
            {
                column.metadata.dataType = 50;
            }
            else if (type.equals("money"))
            {
                column.metadata.dataType = 60;
            }
            else if (type.equals("smallmoney"))
            {
                column.metadata.dataType = 122;
            }
            else if (column.metadata.dataType == 231)
            {
                column.metadata.dataType = 39;
                column.metadata.length = 255L;
            }
        }

        ByteWriter stream = new ByteWriter();

        // Request token
        stream.writeByte(230);

        // The statement is encoded in the connection's charset, and the byte count, not the
        // character count, is used for the lengths. For a 20-byte statement, the short holds 23 (3
        // plus the text) and the following single byte holds 20.
        Charset enc = Charsets.forName(connectionInfo.charsetName);

        // Statement text to prepare
        byte[] bytes = ByteWriter.encode(sql, enc);

        // Prepare contents
        stream.writeShort(3 + bytes.length);
        // Length of the statement text
        stream.writeByte(bytes.length);

        // statement text
        stream.write(bytes);

        stream.writeShort(2);

        // List to hold parameters
        List<ParamValue> nullparams = new ArrayList<ParamValue>();

        // Add null value for each column in the result set.
        for (ColumnInfo column : columns)
        {
            // Status bits are built per column: 0x20 when the column has no value and 0x01 when
            // bit 1 of its flags is set. A column with a null value and flags 1 therefore gets
            // 0x21.
            int status = 0;
            if (column.value == null)
                status |= 0x20;
            if ((column.flags & 1) > 0)
                status |= 0x01;

            // Set as a null parameter for each column in the original result set
            nullparams.add(new ParamValue(null, status, 0L, column.metadata.dataType, (int)column.metadata.length, column.metadata.precision, column.metadata.scale, null, column.metadata.userType, null,  column.value));
        }

        // format the parameter stream
        ParamFormatToken columnNullParams = new ParamFormatToken(-1, nullparams.size(), nullparams);

        // The token type of the format token is written before the parameters that TokenCodec
        // writes next.
        stream.writeByte(columnNullParams.tokenType);

        // Write out null parameters.
        TokenCodec.writeParams(stream, connectionInfo.protocol, columnNullParams, false, connectionInfo.charsetName);

        // send request
        TdsInput response = this.channel.send(stream.toByteArray(), TdsStream.NORMAL);

        // Process response
        ResultCursor results = new StreamingResultSet(response, context, 1);

        // Expect the done token.
        ValueReader.expect(229, results.readToken());

        // The first response token has already been passed to ValueReader.expect against 229, so
        // the caller reads on from after that token.
        return results;
    }
}
