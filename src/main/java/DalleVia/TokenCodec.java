/*
 * Reads and writes a binary token stream: login packets, parameter formats with their values, and
 * reply tokens such as login acknowledgements, errors, environment changes, messages and row
 * formats. readTokenList is the reading entry point. It reads one type byte at a time, hands the
 * shared reader to the matching parse method, and collects what that method returns; parseTokens
 * then sorts the collected tokens into a LoginReply. Each parse method must consume exactly its
 * token's bytes, because the next type byte starts right after them. On the writing side,
 * writeLoginPacket and writeMessageHeader append fields in a fixed order, and writeParams emits a
 * format section followed by the values, each value going through writeValue; readValue is the
 * per-type decoder used for rows and decoded parameters.
 */
package DalleVia;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds only static methods. The inherited TokenConstants helpers, such as isFixedType and
 * fixedLength, decide which type codes carry a length prefix.
 */
public class TokenCodec extends TokenConstants
{
   /**
    * Shared zero-length array used when the program or server name is empty, so those login fields
    * go out as padding with a length byte of 0.
    */
   private static final byte[] EMPTY_BYTES = new byte[0];

   /**
    * Decodes one row into row[], one slot per column, using each column's descriptor. A column
    * whose decode throws gets the exception object stored in its slot instead of a value, and the
    * rest of the row still decodes. The method always returns RowTokens.EMPTY; the values are
    * delivered only through row.
    */
   public static Token readRowValues(TdsInput input, ColumnInfo[] columns, Object[] row, long offset)
         throws Exception
   {
      // Columns are decoded strictly in order from one input. Each slot's bytes start where the
      // previous column's bytes ended.
      for (int i = 0; i < columns.length; i++)
      {
         ColumnInfo column = columns[i];
         int type = column.descriptor.type;
         // Flag bit 0x8 means a status byte precedes the value. For example, flags 0x0A have this
         // bit set, while flags 0x02 do not and go straight to decoding.
         boolean nullable = (column.flags & 0x8) != 0;
         if (nullable)
         {
            // 1 marks a null value, 2 an empty one for image (34) and text (35) columns
            int nc = input.readUByte();
            // Any status other than 1 or 2, for example 0, falls through to normal decoding below.
            switch (nc)
            {
            case 1:
               row[i] = null;
               continue;
            case 2:
               if (column.descriptor.type == 34)
                  row[i] = new byte[0];
               else
               {
                  if (column.descriptor.type == 35)
                     row[i] = "";
                  else
                  {
                     // For every other type, status 2 is treated like null and nothing further is
                     // read for the column.
                     row[i] = null;
                     continue;
                  }
               }
            }
         }
         switch (type)
         {
         case 99:
         case 174:
         case 34:
         case 35:
            // Types 99, 174, 34 and 35 carry a length first; a length of 0 makes the slot null and
            // ends the column.
            int len = TokenReader.readLength(input);
            if (len == 0)
            {
               row[i] = null;
               continue;
            }

            // The length-counted bytes and the 8 bytes after them are read and dropped. readValue
            // then reads the value itself from the position that follows.
            input.readBytes(len);
            input.readBytes(8);
         }

         try
         {
            row[i] = readValue(input, offset, column);
         }
         catch (Exception e)
         {
            // Storing the exception rather than rethrowing lets the remaining columns still be
            // read. Callers must check each slot with instanceof before using it as a value.
            row[i] = e;
         }
      }

      return RowTokens.EMPTY;
   }

   public static Token parseRowFmt(TdsReader reader, Charset charset) throws TdsParseException
   {
      try
      {
         // The leading unsigned short is read only to advance the reader.
         reader.readUShort();
         int columnCount = reader.readUShort();

         ColumnInfo[] columns = new ColumnInfo[columnCount];
         for (int i = 0; i < columnCount; i++)
         {
            String tableName = "";
            int labelLength = reader.readUByte();
            String columnName = reader.readString(labelLength, charset);
            // In this layout the user type is a single byte; parseRowFmt2 reads it as a 4-byte
            // int.
            int usertype = reader.readUByte();
            int flag = reader.readInt();
            int tdsType = reader.readUByte();

            int maxLength = 0;
            // Fixed-size types carry no max length in the stream, so maxLength stays 0 for them.
            if (!TokenConstants.isFixedType(tdsType))
            {
               // Text, image and the long types use a 4-byte max length; every other non-fixed
               // type uses 1 byte, as in parseRowFmt2.
               if ((tdsType == 35) || (tdsType == 174) || (tdsType == 34) || (tdsType == 225) || (tdsType == 175) || (tdsType == 36))
                  maxLength = reader.readInt();
               else
                  maxLength = reader.readUByte();
            }

            // Only types 35 and 34 carry a table name here, read with a 2-byte length.
            if ((tdsType == 35) || (tdsType == 34))
            {
               int tableLength = reader.readUShort();
               tableName = reader.readString(tableLength, charset);
            }

            int precision = 0;
            int scale = 0;
            if ((tdsType == 108) || (tdsType == 106))
            {
               precision = reader.readUByte();
               scale = reader.readUByte();
            }

            // Types 188 and 187 carry only a scale byte; their precision stays 0.
            if ((tdsType == 188) || (tdsType == 187))
               scale = reader.readUByte();

            // A string with a 1-byte length follows every column. It is discarded, but it must be
            // read to keep the reader aligned with the next column.
            reader.readString(reader.readUByte(), charset);

            if (tdsType == 36)
            {
               // Type 36 has a further string with a 2-byte length, which is also read and
               // discarded.
               reader.readString(reader.readUShort(), charset);
            }

            ColumnDescriptor cd = new ColumnDescriptor(tdsType, maxLength, (short) precision, (short) scale);

            // Only the third name slot is filled here, with the table name; the first two stay
            // empty strings.
            columns[i] = new ColumnInfo(flag, usertype, cd, new String[] { "", "", tableName }, columnName);
         }

         return new RowFormatToken(columns);
      }
      catch (Exception e)
      {
         // Any failure while reading the column list becomes a TdsParseException with code 1 that
         // names the RowFmt token.
         throw new TdsParseException(1, Messages
               .format("Failed to parse token {0}, {1}.", "RowFmt", ExceptionText.messageOf(e)));
      }
   }

   public static void writeVarString(RequestBuffer buffer, String val, Charset charset)
         throws TdsIoException
   {
      try
      {
         // The payload is built in a separate buffer first, so its byte count is known before the
         // length is written. For example, if val encodes to 2 bytes, the payload is 3 bytes (a 0
         // byte plus the string), and the output is byte 33, int 3, then those 3 bytes.
         RequestBuffer rb = new RequestBuffer();
         rb.writeByte(0);
         rb.writeBytes(RequestBuffer.encodeString(val, charset));

         buffer.writeByte(33);
         byte[] bytes = rb.toByteArray();
         buffer.writeInt(bytes.length);
         buffer.writeBytes(bytes);
      }
      catch (Exception e)
      {
         throw ErrorBuilder.build(e);
      }
   }

   public static void writeLoginPacket(RequestBuffer buffer, String hostname,
         String programName, String serverName, String interfaceName,
         String database, String username, String password, String hostProcess,
         byte[] language, int packetSize, String charset, int clientProcessId)
      throws TdsIoException
   {
      try
      {
         // One charset, resolved from the name, encodes every text field. The name itself is also
         // sent as a field near the end of the packet.
         Charset cs = Charsets.forName(charset);

         byte[] mb = new byte[30];
         byte[] bytes = RequestBuffer.encodeString(hostname, cs);
         // Each name field is a 30-byte zero-padded slot followed by a length byte capped at 30.
         // For example, a hostname that encodes to 40 bytes sends its first 30 bytes and a length
         // of 30.
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 30 ? 30 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 30 ? 30 : bytes.length);

         mb = new byte[30];
         // An empty program name skips encoding and yields an all-zero slot with length 0.
         bytes = StringUtil.isEmpty(programName) ? EMPTY_BYTES : RequestBuffer.encodeString(programName, cs);
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 30 ? 30 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 30 ? 30 : bytes.length);

         mb = new byte[30];
         bytes = StringUtil.isEmpty(serverName) ? EMPTY_BYTES : RequestBuffer.encodeString(serverName, cs);
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 30 ? 30 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 30 ? 30 : bytes.length);

         mb = new byte[30];
         bytes = RequestBuffer.encodeString(interfaceName, cs);
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 30 ? 30 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 30 ? 30 : bytes.length);
         // The fixed bytes and the int that follow sit between the interface name and the database
         // slot. The receiver reads fields by position, so their order and count must not change.
         buffer.writeByte(2);
         buffer.writeByte(0);
         buffer.writeByte(6);
         buffer.writeByte(4);
         buffer.writeByte(8);
         buffer.writeByte(0);
         buffer.writeByte(0);
         buffer.writeByte(1);
         buffer.writeByte(0);
         buffer.writeInt(0);

         // Three zero bytes of padding come before the database slot.
         buffer.writeBytes(new byte[3]);

         mb = new byte[30];
         bytes = RequestBuffer.encodeString(database, cs);
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 30 ? 30 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 30 ? 30 : bytes.length);

         mb = new byte[30];
         bytes = RequestBuffer.encodeString(username,cs);
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 30 ? 30 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 30 ? 30 : bytes.length);

         // This block holds two length-prefixed entries: the encoded username, then the server
         // name bytes held in passBytes. An empty server name makes the second entry a single 0
         // byte.
         RequestBuffer ms = new RequestBuffer();
         // The username is encoded twice, once for its length and once for its bytes. Its length
         // is cast to a byte before being written.
         TdsWriter.writeByte(ms, (byte)RequestBuffer.encodeString(username, cs).length);
         TdsWriter.writeRawBytes(ms, RequestBuffer.encodeString(username,cs));
         byte[] passBytes = StringUtil.isEmpty(serverName) ? EMPTY_BYTES : RequestBuffer.encodeString(serverName, cs);
         TdsWriter.writeByte(ms, (byte)passBytes.length);
         TdsWriter.writeRawBytes(ms,passBytes);

         byte[] bs = ms.toByteArray();
         // The block is zero-padded into a 255-byte slot, and the real length follows in its own
         // byte. If the block is longer than 255 bytes, arraycopy throws and ErrorBuilder wraps
         // the failure.
         mb = new byte[255];
         System.arraycopy(bs, 0, mb, 0, bs.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bs.length);

         buffer.writeByte(5);
         buffer.writeByte(0);
         buffer.writeByte(0);
         buffer.writeByte(0);

         mb = new byte[10];
         bytes = RequestBuffer.encodeString(password, cs);
         // The password slot is only 10 bytes. A password that encodes to 14 bytes sends its first
         // 10 bytes and a length byte of 10.
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 10 ? 10 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 10 ? 10 : bytes.length);

         buffer.writeByte(5);
         buffer.writeByte(0);
         buffer.writeByte(0);
         buffer.writeByte(0);
         buffer.writeByte(0);
         buffer.writeByte(12);
         buffer.writeByte(16);

         mb = new byte[30];
         // The host process name uses the same 30-byte slot and capped length byte as the names
         // above.
         bytes = RequestBuffer.encodeString(hostProcess, cs);
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 30 ? 30 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 30 ? 30 : bytes.length);

         buffer.writeByte(0);
         buffer.writeShort(0);

         // The callers hand their security-login flags in packetSize (32 for an encrypted password);
         // the packet size itself goes out as text in the 6-byte slot below.
         buffer.writeByte(packetSize);
         // Two zero bytes and an 8-byte zero long follow the packetSize byte, before the charset
         // name slot.
         buffer.writeByte(0);
         buffer.writeByte(0);
         buffer.writeLong(0L);

         mb = new byte[30];
         bytes = RequestBuffer.encodeString(charset, cs);
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 30 ? 30 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 30 ? 30 : bytes.length);

         // A single byte of 1 comes before the 6-byte text slot.
         buffer.writeByte(1);
         // clientProcessId, the callers' packet size, is sent as decimal text in a 6-byte slot. 1234567
         // is sent as "123456" with a length byte of 6.
         bytes = RequestBuffer.encodeString(clientProcessId+"", cs);
         mb = new byte[6];
         System.arraycopy(bytes, 0, mb, 0, bytes.length > 6 ? 6 : bytes.length);
         buffer.writeBytes(mb);
         buffer.writeByte(bytes.length > 6 ? 6 : bytes.length);

         // Four zero bytes separate the process-id slot from the language bytes.
         buffer.writeBytes(new byte[4]);

         // The language bytes are appended as given, with no padding and no length byte. They end
         // the packet.
         buffer.writeBytes(language);
      }
      catch (Exception e)
      {
         throw ErrorBuilder.build(e);
      }
   }

   /**
    * Writes the message type, length and status as bytes, then the message id as a short, then the
    * parameter format's type byte. Parameters follow in the short-length (non-big-endian) layout
    * with offset -1.
    */
   public static void writeMessageHeader(RequestBuffer buffer, MessageToken message, String charset)
         throws Exception
   {
      // The header fields are written in the order parseMsg reads them back: type, status-like
      // byte, then a 2-byte id. Here an extra length byte sits between type and status.
      buffer.writeByte(message.type);
      buffer.writeByte(message.length);
      buffer.writeByte(message.status);

      buffer.writeShort(message.messageId);
      buffer.writeByte(message.paramFormat.type);

      writeParams(buffer, -1L, message.paramFormat, false, charset);
   }

   /**
    * The reply sorts the tokens: every error token and every environment change is kept in arrival
    * order. For login acknowledgement, done and message, only the last token of each kind
    * survives. Token kinds not tested here, such as return values and capabilities, are dropped.
    */
   public static LoginReply parseTokens(TdsReader reader, long offset, Charset charset)
         throws TdsIoException
   {
      List tokens = new ArrayList();
      try
      {
         // Tokens are collected into a local list. If reading fails, that partial list is
         // discarded and ErrorBuilder turns the failure into a TdsIoException.
         readTokenList(reader, tokens, offset, charset);

         List errorTokens = new ArrayList();
         List envChangeTokens = new ArrayList();
         LoginAckToken loginAck = null;
         DoneToken done = null;
         MessageToken message = null;

         for (Iterator iter = tokens.iterator(); iter.hasNext();)
         {
            Token token = (Token) iter.next();
            if ((token instanceof ErrorToken))
               errorTokens.add(token);
            else if ((token instanceof LoginAckToken))
               loginAck = (LoginAckToken) token;
            else if ((token instanceof EnvChangeToken))
               envChangeTokens.add(token);
            else if ((token instanceof DoneToken))
               done = (DoneToken) token;
            else if ((token instanceof MessageToken))
               message = (MessageToken) token;
         }

         return new LoginReply(done, loginAck, message, errorTokens, envChangeTokens);
      }
      catch (Exception e)
      {
         throw ErrorBuilder.build(e);
      }
   }

   public static Token parseRowFmt2(TdsReader reader, Charset charset) throws TdsParseException
   {
      try
      {
         // The leading 4-byte int is read only to advance past it.
         reader.readInt();

         int columnCount = reader.readUShort();

         ColumnInfo[] columns = new ColumnInfo[columnCount];
         for (int i = 0; i < columnCount; i++)
         {
            // Each column starts with five names, each behind a 1-byte length, in this order:
            // label, table, catalog, schema, column.
            int labelLength = reader.readUByte();
            String label = reader.readString(labelLength, charset);

            int tableNameLength = reader.readUByte();
            String tableName = reader.readString(tableNameLength, charset);

            int catalogNameLength = reader.readUByte();
            String catalogName = reader.readString(catalogNameLength, charset);

            int schemaNameLength = reader.readUByte();
            String schemaName = reader.readString(schemaNameLength, charset);

            int columnNameLength = reader.readUByte();
            String columnName = reader.readString(columnNameLength, charset);
            // An empty label falls back to the column name. For example, label "" with column name
            // "id" stores "id" in both places.
            if (StringUtil.isEmpty(label))
            {
               label = columnName;
            }

            // Unlike parseRowFmt, the user type here is a 4-byte int.
            int usertype = reader.readInt();
            int flag = reader.readInt();
            int tdsType = reader.readUByte();

            int maxLength = 0;
            if (!TokenConstants.isFixedType(tdsType))
            {
               if ((tdsType == 35) || (tdsType == 174) || (tdsType == 34) || (tdsType == 225) || (tdsType == 175) || (tdsType == 36))
                  maxLength = reader.readInt();
               else
                  maxLength = reader.readUByte();
            }

            // For types 35, 174 and 34, a further string with a 2-byte length replaces the schema
            // name read above.
            if ((tdsType == 35) || (tdsType == 174) || (tdsType == 34))
            {
               schemaName = reader.readString(reader.readUShort(), charset);
            }

            int precision = 0;
            int scale = 0;
            if ((tdsType == 108) || (tdsType == 106))
            {
               precision = reader.readUByte();
               scale = reader.readUByte();
            }

            if ((tdsType == 188) || (tdsType == 187))
            {
               scale = reader.readUByte();
            }

            // As in parseRowFmt, a string with a 1-byte length is read and discarded to stay
            // aligned.
            reader.readString(reader.readUByte(), charset);

            if (tdsType == 36)
            {
               reader.readString(reader.readUShort(), charset);
            }

            ColumnDescriptor cd = new ColumnDescriptor(tdsType, maxLength, (short) precision, (short) scale);

            // The names array holds table, catalog and schema in that order, and the label is
            // passed separately.
            columns[i] = new ColumnInfo(flag, usertype, cd, new String[] { tableName, catalogName, schemaName }, columnName, label);
         }

         return new RowFormatToken(columns);
      }
      catch (Exception e)
      {
         throw new TdsParseException(1, Messages.format("Failed to parse token {0}, {1}.", "RowFmt2", ExceptionText.messageOf(e)));
      }
   }

   public static void writeParams(RequestBuffer buffer, long offset, ParamFormatToken paramFormat, boolean isBigEndian, String clientCharset)
         throws Exception
   {
      // All names, type names and extras in the format section are encoded with this charset.
      Charset charset = Charsets.forName(clientCharset);

      // The format section is built in its own buffer first, so its total length can prefix it.
      RequestBuffer rb = new RequestBuffer();
      rb.writeShort(paramFormat.count);

      for (int i = 0; i < paramFormat.count; i++)
      {
         ParamValue param = (ParamValue) paramFormat.params.get(i);
         // A null name is written as a single 0 byte, meaning zero length. A non-null name is
         // written as its encoded bytes behind a 1-byte length.
         byte[] nameBytes = RequestBuffer.encodeString(param.name, charset);
         rb.writeByte(nameBytes.length);
         rb.writeBytes(nameBytes);
         // The big-endian layout, read back by parseParamFmtWithValues, uses a 4-byte status. The
         // other layout, read back by parseParamFmt, uses a single byte.
         if (isBigEndian)
            rb.writeInt(param.status);
         else
            rb.writeByte(param.status);
         rb.writeInt((int)param.userType);

         int tdsType = param.type;
         rb.writeByte(tdsType);

         // Only non-fixed types carry a max length. Types 35, 174, 34, 36, 225 and 175 use 4
         // bytes, every other non-fixed type uses 1 byte, matching the readers.
         if (!TokenConstants.isFixedType(tdsType))
         {
            if ((tdsType == 35) || (tdsType == 174) || (tdsType == 34) || (tdsType == 36) || (tdsType == 225) || (tdsType == 175))
               rb.writeInt((int)param.length);
            else
               rb.writeByte((int)param.length);
         }

         if ((tdsType == 106) || (tdsType == 108))
         {
            rb.writeByte(param.precision);
            rb.writeByte(param.scale);
         }

         if ((tdsType == 188) || (tdsType == 187))
         {
            rb.writeByte(param.scale);
         }

         // Every parameter ends with its type name behind a 1-byte length; type 36 adds the extra
         // text behind a 2-byte length.
         byte[] typeNameBytes = RequestBuffer.encodeString(param.typeName, charset);
         rb.writeByte(typeNameBytes.length);
         rb.writeBytes(typeNameBytes);

         if (tdsType == 36)
         {
            byte[] extraBytes = RequestBuffer.encodeString(param.extra, charset);
            rb.writeShort(extraBytes.length);
            rb.writeBytes(extraBytes);
         }
      }

      // The section length counts the 2-byte count and every parameter entry, but not itself. For
      // example, with one little-endian parameter of a fixed type whose name and type name encode
      // to zero bytes, the length is 2+1+1+4+1+1 = 10, written as a short.
      byte[] bytes = rb.toByteArray();
      if (isBigEndian)
         buffer.writeInt(bytes.length);
      else
         buffer.writeShort(bytes.length);
      buffer.writeBytes(bytes);

      // With zero parameters, no 215 byte and no values follow the format section.
      if (paramFormat.count > 0)
      {
         buffer.writeByte(215);

         for (int i = 0; i < paramFormat.count; i++)
         {
            ParamValue param = (ParamValue) paramFormat.params.get(i);
            // Raw parameters send their stored bytes unchanged. A non-fixed type first gets a
            // length of the raw bytes, 4 bytes for 35, 34, 36, 225 and 175, 1 byte otherwise; a
            // null raw value sends length 0 and no bytes.
            if (param.isRaw)
            {
               if (!TokenConstants.isFixedType(param.type))
               {
                  int len = 0;
                  if (param.rawValue != null)
                     len = param.rawValue.length;
                  if ((param.type == 35) || (param.type == 34) || (param.type == 36) || (param.type == 225) || (param.type == 175))
                     buffer.writeInt(len);
                  else
                     buffer.writeByte(len);
               }

               if (param.rawValue != null)
                  buffer.writeBytes(param.rawValue);
            }
            else
            {
               // A null object value sends only a zero length for non-fixed types. For fixed types
               // it sends nothing at all.
               if (param.objectValue == null)
               {
                  if (!TokenConstants.isFixedType(param.type))
                  {
                     int len = 0;
                     if ((param.type == 35) || (param.type == 34) || (param.type == 36) || (param.type == 225) || (param.type == 175))
                        buffer.writeInt(len);
                     else
                        buffer.writeByte(len);
                  }
               }
               else
               {
                  // Non-null values go through writeValue, with the declared length narrowed to
                  // int and precision and scale to short.
                  writeValue(buffer, offset, param.type, param.typeInfo, (int)param.length, (short)param.precision, (short)param.scale, param.objectValue);
               }
            }
         }
      }
   }

   /**
    * Reads the short-length layout and keeps each value as raw bytes, with no decoding.
    */
   public static Token parseParamFmt(TdsReader reader, Charset charset) throws TdsParseException
   {
      return parseParamFmt(reader, charset, false, -1L);
   }

   /**
    * As above; when decodeValues is true, each value is decoded through readValue instead, as in
    * parseParamFmtWithValues (the reader must then be a TdsInput).
    */
   public static Token parseParamFmt(TdsReader reader, Charset charset, boolean decodeValues, long offset) throws TdsParseException
   {
      try
      {
         // This layout uses a 2-byte section length and a 1-byte status per parameter, the form
         // writeParams produces when isBigEndian is false.
         int len = reader.readUShort();
         int count = reader.readUShort();

         List values = new ArrayList();
         for (int i = 0; i < count; i++)
         {
            int length = reader.readUByte();
            String name = reader.readString(length, charset);
            int status = reader.readUByte();

            long userType = reader.readInt();
            int tdsType = reader.readUByte();

            int maxLength = 0;
            if (!TokenConstants.isFixedType(tdsType))
            {
               if ((tdsType == 35) || (tdsType == 174) || (tdsType == 34) || (tdsType == 36) || (tdsType == 225) || (tdsType == 175))
                  maxLength = reader.readInt();
               else
                  maxLength = reader.readUByte();
            }

            int precision = 0;
            int scale = 0;
            if ((tdsType == 108) || (tdsType == 106))
            {
               precision = reader.readUByte();
               scale = reader.readUByte();
            }

            if ((tdsType == 188) || (tdsType == 187))
            {
               scale = reader.readUByte();
            }

            String typeName = reader.readString(reader.readUByte(), charset);

            String mimeType = null;
            if (tdsType == 36)
            {
               mimeType = reader.readString(reader.readUShort(), charset);
            }

            // Each parameter is stored with no value yet; values are attached below only if the
            // 215 marker follows.
            values.add(new ParamValue(name, status, userType, tdsType, maxLength, precision, scale, typeName, mimeType, null));
         }

         // The byte after the format entries is always consumed. When it is not 215, it is dropped
         // and every parameter keeps no value.
         int rawToken = reader.readUByte();

         if (rawToken == 215)
         {
            Iterator itr = values.iterator();
            while (itr.hasNext())
            {
               ParamValue param = (ParamValue) itr.next();
               if (decodeValues)
               {
                  // Decoding builds a ColumnInfo from the parameter's type, length, precision and
                  // scale, so readValue can treat the value like a column.
                  ColumnDescriptor cd = new ColumnDescriptor(param.type, param.length, (short) param.precision, (short) param.scale);
                  param.columnInfo = new ColumnInfo(param.userType, param.status, cd, null, param.name);
                  param.objectValue = readValue((TdsInput) reader, offset, param.columnInfo);
                  continue;
               }

               // fixedLength is looked up for every parameter, but it is used only for fixed
               // types, which carry no length prefix.
               int fixedLength = TokenConstants.fixedLength(param.type);

               byte[] bytes = null;
               if (!TokenConstants.isFixedType(param.type))
               {
                  int l = 0;
                  if ((param.type == 35) || (param.type == 34) || (param.type == 36) || (param.type == 225) || (param.type == 175))
                     l = reader.readInt();
                  else
                     l = reader.readUByte();

                  bytes = reader.readBytes(l);
               }
               else
               {
                  bytes = reader.readBytes(fixedLength);
               }
               // The value is stored as a copy of the bytes just read.
               param.rawValue = new byte[bytes.length];
               System.arraycopy(bytes, 0, param.rawValue, 0, bytes.length);
            }
         }

         return new ParamFormatToken(len, count, values);
      }
      catch (Exception e)
      {
         throw new TdsParseException(1, Messages.format("Failed to parse token {0}, {1}.", "Paramfmt", ExceptionText.messageOf(e)));
      }
   }

   public static Token parseParamFmtWithValues(TdsReader reader, Charset charset, boolean decodeValues, long offset)
         throws TdsParseException
   {
      try
      {
         // This variant expects a 4-byte section length and, below, a 4-byte status: the layout
         // writeParams produces when isBigEndian is true.
         int len = reader.readInt();
         int count = reader.readUShort();

         List values = new ArrayList();
         for (int i = 0; i < count; i++)
         {
            int length = reader.readUByte();
            String name = reader.readString(length, charset);
            int status = reader.readInt();

            long userType = reader.readInt();
            int tdsType = reader.readUByte();

            int maxLength = 0;
            if (!TokenConstants.isFixedType(tdsType))
            {
               if ((tdsType == 35) || (tdsType == 174) || (tdsType == 34) || (tdsType == 36) || (tdsType == 225) || (tdsType == 175))
                  maxLength = reader.readInt();
               else
                  maxLength = reader.readUByte();
            }

            int precision = 0;
            int scale = 0;
            if ((tdsType == 108) || (tdsType == 106))
            {
               precision = reader.readUByte();
               scale = reader.readUByte();
            }

            if ((tdsType == 188) || (tdsType == 187))
            {
               scale = reader.readUByte();
            }

            String typeName = reader.readString(reader.readUByte(), charset);

            String mimeType = null;
            if (tdsType == 36)
            {
               mimeType = reader.readString(reader.readUShort(), charset);
            }

            values.add(new ParamValue(name, status, userType, tdsType, maxLength, precision, scale, typeName, mimeType, null));
         }

         // As in parseParamFmt, this byte is always consumed, and values are read only if it is
         // 215.
         int rawToken = reader.readUByte();

         if (rawToken == 215)
         {
            Iterator itr = values.iterator();
            while (itr.hasNext())
            {
               ParamValue param = (ParamValue) itr.next();

               if (!decodeValues)
               {
                  int fixedLength = TokenConstants.fixedLength(param.type);

                  byte[] bytes = null;
                  if (!TokenConstants.isFixedType(param.type))
                  {
                     int l = 0;
                     if ((param.type == 35) || (param.type == 34) || (param.type == 36) || (param.type == 225) || (param.type == 175))
                        l = reader.readInt();
                     else
                        l = reader.readUByte();

                     bytes = reader.readBytes(l);
                  }
                  else
                  {
                     bytes = reader.readBytes(fixedLength);
                  }
                  param.rawValue = new byte[bytes.length];
                  System.arraycopy(bytes, 0, param.rawValue, 0, bytes.length);
               }
               else
               {
                  // The decoded path fills the descriptor field by field. The resulting ColumnInfo
                  // is kept on the parameter alongside the decoded value.
                  ColumnDescriptor cd = new ColumnDescriptor();
                  cd.type = param.type;
                  cd.length = param.length;
                  cd.precision = (short) param.precision;
                  cd.scale = (short) param.scale;
                  ColumnInfo ci = new ColumnInfo(param.userType, param.status, cd, null, param.name);
                  param.objectValue = readValue((TdsInput) reader, offset, ci);
                  param.columnInfo = ci;
               }
            }
         }

         return new ParamFormatToken(len, count, values);
      }
      catch (Exception e)
      {
         throw new TdsParseException(1, Messages.format("Failed to parse token {0}, {1}.", "Paramfmt", ExceptionText.messageOf(e)));
      }
   }

   public static Token parseControl(TdsReader reader, Charset charset) throws TdsParseException
   {
      try
      {
         // The unsigned short is the byte count of the name list, not the number of names.
         int length = reader.readUShort();
         List names = new ArrayList();
         // Each name costs its length byte plus its bytes. For example, with length 5 and names of
         // 2 and 1 bytes, read goes 3 then 5, and the loop stops.
         for (int read = 0; read < length;)
         {
            int l = reader.readUByte();
            names.add(reader.readString(l, charset));
            read += 1 + l;
         }

         return new ControlToken(length, (String[]) names.toArray(new String[0]));
      }
      catch (Exception e)
      {
         throw new TdsParseException(1, Messages.format("Failed to parse token {0}, {1}.", "Control", ExceptionText.messageOf(e)));
      }
   }

   public static Token parseEed(TdsReader reader, Charset charset) throws TdsParseException
   {
      try
      {
         // The fields are read in a fixed order: length, 4-byte message number, level, state, then
         // the server name behind a 1-byte length.
         int length = reader.readUShort();
         long msgNumber = reader.readInt();
         int msgLevel = reader.readUByte();
         int msgState = reader.readUByte();

         int serverLength = reader.readUByte();
         String server = reader.readString(serverLength, charset);

         int lineNumber = reader.readUByte();
         // procLength is kept only as a number; the procedure name that follows is read with its
         // own 2-byte length.
         int procLength = reader.readUShort();
         String procName = reader.readString(reader.readUShort(), charset);
         String sqlState = reader.readString(reader.readUByte(), charset);
         String message = reader.readString(reader.readUByte(), charset);
         // A trailing unsigned short status ends the token.
         int status = reader.readUShort();

         return new ErrorToken(length, msgNumber, msgLevel, msgState, server, lineNumber, procLength, procName, sqlState, message, status);
      }
      catch (Exception e)
      {
         throw new TdsParseException(1, Messages.format("Failed to parse token {0}, {1}.", "Eed", ExceptionText.messageOf(e)));
      }
   }

   public static void readTokenList(TdsReader reader, List<Token> tokens, long offset, Charset charset) throws TdsIoException
   {
      try
      {
         // The loop runs until the reader has no more bytes. Each pass consumes one type byte plus
         // that token's body.
         while (reader.hasMore())
         {
            int t = reader.readUByte();
            Token token = null;
            switch (t)
            {
            case 1:
            case 136:
            case 164:
            case 165:
            case 174:
            case 210:
            case 211:
            case 228:
            case 238:
               // These type codes, and any code not listed, raise an error that stops the whole
               // list.
               throw Messages.createException("The token type {0} is not supported.", t);
            case 170:
               token = parseError(reader, offset);
               break;
            case 171:
               token = parseInfo(reader, offset);
               break;
            case 172:
               token = parseReturnValue(reader, offset, charset);
               break;
            case 121:
               token = parseReturnStatus(reader, offset);
               break;
            case 173:
               token = parseLoginAck(reader, charset);
               break;
            case 253:
               token = parseDone(reader, offset);
               break;
            case 255:
               token = parseDoneInProc(reader, offset);
               break;
            case 226:
               token = parseCapability(reader);
               break;
            case 236:
               token = parseParamFmt(reader, charset);
               break;
            case 32:
               token = parseParamFmtWithValues(reader, charset,
                  false, -1L);
               break;
            // Type 120 reads nothing after its type byte and adds no token.
            case 120:
               break;
            case 227:
               token = parseEnvChange(reader, charset);
               break;
            case 101:
               token = parseMsg(reader, charset);
               break;
            case 237:
               token = parseSspi(reader);
               break;
            case 229:
               token = parseEed(reader, charset);
               break;
            case 129:
            case 169:
            case 209:
            case 254:
               throw Messages.createException("The token type {0} is not supported.", t);
            default:
               throw Messages.createException("The token type {0} is not supported.", t);
            }
            if (token != null)
               tokens.add(token);
         }
      }
      catch (Exception e)
      {
         // Every failure, including unsupported types, is rewrapped under the name Tokens. Tokens
         // already added stay in the caller's list.
         throw Messages.createException("Failed to parse token {0}, {1}.", "Tokens", StringUtil.describe(e));
      }
   }

   public static Token parseMsg(TdsReader reader, Charset charset) throws TdsParseException
   {
      try
      {
         int msgType = reader.readUByte();
         int msgState = reader.readUByte();
         int msgNumber = reader.readUShort();

         Token paramFormatToken = null;
         // Only state 1 carries a nested parameter format. Its marker byte selects the short
         // layout (236) or the int layout (32); any other marker is an error.
         if (msgState == 1)
         {
            int token = reader.readUByte();
            if (token == 236)
               paramFormatToken = parseParamFmt(reader, charset);
            else if (token == 32)
               paramFormatToken = parseParamFmtWithValues(reader, charset,
                  false, -1L);
            else
            {
               throw new TdsParseException(1, Messages.format("The token '{0}' unexpected.", Integer.valueOf(token)));
            }

         }

         // For any state other than 1, the message has a null parameter format.
         return new MessageToken(msgType, msgState, msgNumber, (ParamFormatToken)paramFormatToken);
      }
      catch (Exception e)
      {
         throw new TdsParseException(1, Messages.format("Failed to parse token {0}, {1}.", "Msg", ExceptionText.messageOf(e)));
      }
   }

   public static LoginAckToken parseLoginAck(TdsReader reader, Charset charset) throws TdsParseException
   {
      try
      {
         int[] progVersion = new int[4];

         // The leading unsigned short is read only to advance the reader.
         reader.readUShort();

         byte interface_ = (byte)reader.readUByte();
         int major = reader.readUByte();
         int minor = reader.readUByte();
         int high = reader.readUByte();
         int low = reader.readUByte();
         // Only the first of the four version bytes is kept; the other three are read so that the
         // name and program version line up.
         long tdsVersion = major;

         int nameLength = reader.readUByte();
         String progName = reader.readString(nameLength, charset);

         // The four bytes after the program name are the program version, kept in order.
         progVersion[0] = reader.readUByte();
         progVersion[1] = reader.readUByte();
         progVersion[2] = reader.readUByte();
         progVersion[3] = reader.readUByte();

         return new LoginAckToken(interface_, tdsVersion, progName, progVersion);
      }
      catch (Exception e)
      {
         throw new TdsParseException(1, Messages.format("Failed to parse token {0}, {1}.", "LOGINACK", ExceptionText.messageOf(e)));
      }
   }

   public static Object readValue(TdsInput input, long offset, ColumnInfo column)
         throws Exception
   {
      int tdsType = column.descriptor.type;
      long length = column.descriptor.length;
      short precision = column.descriptor.precision;
      short scale = column.descriptor.scale;
      // The type code alone selects the reader. Types 103 and 104 always throw, and any code not
      // listed ends in the unknown-type exception.
      switch (tdsType)
      {
      case 31:
         return input.readFixedValue(offset);
      case 34:
         return input.readImage(offset);
      case 35:
         return input.readText(offset, column);
      case 36:
         // Type 36 is a 4-byte length followed by that many bytes, returned as read.
         return input.readBytes(input.readInt());
      case 37:
         return input.readVarBinary(offset);
      case 38:
         return input.readIntN(offset);
      case 39:
         return input.readVarChar(column, offset);
      case 40:
         return input.readDateN(column);
      case 41:
         return input.readTimeN(column, scale);
      case 42:
         return input.readDateTime2(column, scale);
      case 43:
         return input.readDateTimeOffset(column, scale);
      case 45:
         return input.readBinary(offset);
      case 47:
         return input.readChar(column, offset);
      case 48:
         return input.readTinyInt(offset);
      case 49:
      case 51:
         // Types 49 and 51 are read as exactly 4 bytes.
         return input.readSizedValue(4, column);
      case 50:
         return input.readBit(offset);
      case 52:
         return input.readSmallInt(offset);
      case 55:
      case 63:
         return input.readNull();
      case 56:
         return input.readInteger(offset);
      case 58:
         return input.readSmallDateTime(column);
      case 59:
         return input.readReal(offset);
      case 60:
         return input.readMoney(offset);
      case 61:
         return input.readDateTime(column);
      case 62:
         return input.readFloat(offset);
      case 64:
         return input.readTinyInt(offset);
      case 65:
         // The signed short is widened as unsigned. For example, -1 becomes 65535.
         return Integer.valueOf(((Short)input.readSmallInt(offset)).shortValue() & 0xFFFF);
      case 66:
         // The signed int is widened as unsigned into a long. For example, -1 becomes 4294967295.
         return Long.valueOf(((Integer)input.readInteger(offset)).intValue() & 0xFFFFFFFFL);
      case 67:
         long value = ((Long)input.readBigInt(offset)).longValue();

         // A non-negative 64-bit value fits a Long unchanged.
         if (value >= 0L)
            return Long.valueOf(value);

         // A negative value is reread as unsigned 64-bit: its eight bytes, most significant first,
         // form a positive BigInteger. For example, -1 becomes 18446744073709551615.
         return new BigInteger(1, new byte[] { (byte)(value >>> 56 & 0xFF), (byte)(value >>> 48 & 0xFF), (byte)(value >>> 40 & 0xFF), (byte)(value >>> 32 & 0xFF), (byte)(value >>> 24 & 0xFF), (byte)(value >>> 16 & 0xFF), (byte)(value >>> 8 & 0xFF), (byte)(value & 0xFF) });
      case 68:
         return input.readIntN(offset);
      case 98:
         return input.readSqlVariant(column, offset);
      case 99:
         return input.readNText(column);
      case 103:
         throw Messages.createException(Resources.getString("SENSITIVITY"));
      case 104:
         throw Messages.createException(Resources.getString("BOUNDARY"));
      case 106:
      case 108:
         return input.readDecimalN(offset, precision, scale);
      case 109:
         return input.readFloatN(offset);
      case 110:
         return input.readMoneyN(offset);
      case 111:
         return input.readDateTimeN(column);
      case 122:
         return input.readSmallMoney(offset);
      case 123:
         return input.readDateN(column);
      case 127:
      case 191:
         return input.readBigInt(offset);
      case 147:
         return input.readTimeN(column, scale);
      case 165:
         return input.readBigVarBinary(offset, length);
      case 167:
         // Type 167 reads a 4-byte length and then a value of that size.
         return input.readSizedValue(input.readInt(), column);
      case 173:
      case 225:
         return input.readLongBinary(offset);
      case 174:
         return input.readUniText(column);
      case 175:
         return input.readBigChar(offset, column);
      case 187:
         return input.readBigDateTime(column);
      case 188:
         return input.readBigTime(column);
      case 231:
         return input.readNVarChar(column);
      case 239:
         return input.readNChar(column);
      case 240:
         return input.readUdt();
      case 241:
         return input.readXmlN();
      }

      throw Messages.createException("unknown type:" + tdsType);
   }

   public static void writeValue(RequestBuffer buffer, long offset, int type, TypeInfo typeInfo, int length, short precision, short scale, Object value)
      throws TdsParseException
   {
      try
      {
         // Each type code picks one writer. Types not listed, including 49, 51 and 64 to 68, fall
         // to the default case and write nothing.
         switch (type)
         {
         case 31:
            TdsWriter.writeFixedValue(buffer, value);
            break;
         case 34:
            TdsWriter.writeImage(buffer, length, precision, scale, value);
            break;
         case 35:
            TdsWriter.writeText(buffer, typeInfo, length, precision, scale, value);
            break;
         case 36:
            TdsWriter.writeBlob(buffer, value);
            break;
         case 37:
            TdsWriter.writeVarBinary(buffer, length, precision, scale, value);
            break;
         case 38:
            TdsWriter.writeIntN(buffer, length, precision, scale, value);
            break;
         case 39:
            // Type 39 is written through writeBytesLimited, which caps the value at the declared
            // length.
            writeBytesLimited(buffer, length, value);
            break;
         case 40:
            TdsWriter.writeDateN(buffer, value);
            break;
         case 41:
            TdsWriter.writeTimeN(buffer, length, scale, value);
            break;
         case 42:
            TdsWriter.writeDateTime2(buffer, length, scale, value);
            break;
         case 43:
            TdsWriter.writeDateTimeOffset(buffer, length, precision, scale, value);
            break;
         case 45:
            TdsWriter.writeBinary(buffer, length, precision, scale, value);
            break;
         case 47:
            TdsWriter.writeChar(buffer, length, precision, scale, value);
            break;
         case 48:
            TdsWriter.writeTinyInt(buffer, value);
            break;
         case 50:
            TdsWriter.writeBit(buffer, value);
            break;
         case 52:
            TdsWriter.writeSmallInt(buffer, value);
            break;
         case 55:
         case 63:
            TdsWriter.writeNullTyped(buffer, length, precision, scale, value);
            break;
         case 56:
            TdsWriter.writeInt(buffer, value);
            break;
         case 58:
            TdsWriter.writeSmallDateTime(buffer, value);
            break;
         case 59:
            TdsWriter.writeReal(buffer, value);
            break;
         case 60:
            TdsWriter.writeMoney(buffer, value);
            break;
         case 61:
            TdsWriter.writeDateTime(buffer, value);
            break;
         case 62:
            TdsWriter.writeFloat(buffer, value);
            break;
         case 98:
            TdsWriter.writeSqlVariant(buffer, length, precision, scale, value);
            break;
         case 99:
            TdsWriter.writeNText(buffer, length, precision, scale, value);
            break;
         case 104:
            TdsWriter.writeSizedBytes(buffer, length, value);
            break;
         case 106:
         case 108:
            TdsWriter.writeDecimalN(buffer, length, precision, scale, value);
            break;
         case 109:
            TdsWriter.writeFloatN(buffer, length, precision, scale, value);
            break;
         case 110:
            TdsWriter.writeMoneyN(buffer, length, precision, scale, value);
            break;
         case 111:
            TdsWriter.writeDateTimeN(buffer, length, precision, scale, value);
            break;
         case 122:
            TdsWriter.writeSmallMoney(buffer, value);
            break;
         case 127:
            TdsWriter.writeBigInt(buffer, value);
            break;
         case 165:
            TdsWriter.writeBigVarBinary(buffer, offset, length, precision, scale, value);
            break;
         case 167:
            TdsWriter.writeBigVarChar(buffer, offset, typeInfo, length, precision, scale, value);
            break;
         case 173:
            TdsWriter.writeBigBinary(buffer, length, precision, scale, value);
            break;
         case 175:
            TdsWriter.writeBigChar(buffer, typeInfo, length, precision, scale, value);
            break;
         case 231:
            TdsWriter.writeNVarChar(buffer, offset, length, precision, scale, value);
            break;
         case 239:
            TdsWriter.writeNChar(buffer, length, precision, scale, value);
            break;
         case 240:
            TdsWriter.writeUdt(buffer, length, precision, scale, value);
            break;
         case 241:
            TdsWriter.writeXmlN(buffer, length, precision, scale, value);
            break;
         default:
            break;
         }
      }
      catch (Exception e)
      {
         // Any writer failure becomes a TdsParseException with code 0 and the original message.
         throw new TdsParseException(0, ExceptionText.messageOf(e));
      }
   }

   /**
    * Every change type carries a new and an old value, each with a 1-byte length. Only the first
    * change of the token is kept; the bytes of any further change are skipped.
    */
   public static EnvChangeToken parseEnvChange(TdsReader reader, Charset charset) throws TdsParseException
   {
      try
      {
         // The length counts the type byte, both length bytes and both values, plus any later
         // changes in the same token.
         int length = reader.readUShort();
         int type = reader.readUByte();
         byte[] newBytes = reader.readBytes(reader.readUByte());
         byte[] oldBytes = reader.readBytes(reader.readUByte());
         // The rest of the token is skipped. For example, a length of 20 with a 5-byte new value
         // and a 4-byte old value skips 20-3-5-4 = 8 bytes.
         reader.readBytes(length - 3 - newBytes.length - oldBytes.length);
         String newValue = new String(newBytes, charset);
         String oldValue = new String(oldBytes, charset);
         return new EnvChangeToken(length, type, newValue, oldValue);
      }
      catch (Exception e)
      {
         throw new TdsParseException(1, Messages.format("Failed to parse token {0}, {1}.", "ENVCHANGE", ExceptionText.messageOf(e)));
      }
   }

   public static Token parseReturnValue(TdsReader reader, long offset, Charset charset) throws TdsParseException
   {
      try
      {
         // Name, status byte and 4-byte user type come first. The descriptor and value are then
         // read by the shared TokenConstants helpers at the given offset.
         int length = reader.readUShort();
         String columnName = reader.readString(reader.readUByte(), charset);
         int status = reader.readUByte();
         int userType = reader.readInt();

         ColumnDescriptor cd = TokenConstants.readColumnDescriptor(reader, offset);
         Object value = TokenConstants.readValueFor(reader, offset, cd);

         return new ReturnValueToken(columnName, length, (byte)status, userType, (short)-1, cd, null, value);
      }
      catch (Exception e)
      {
         // Failures keep only the original message under code 1, without a token name.
         throw new TdsParseException(1, ExceptionText.messageOf(e));
      }
   }

   private static void writeBytesLimited(RequestBuffer buffer, int max, Object value)
         throws TdsParseException
   {
      try
      {
         // A null value is written as a single 0 length byte with no data.
         if (value == null)
         {
            buffer.writeByte(0);
         }
         else
         {
            byte[] bytes = ObjectSerializer.serialize(value);
            // Serialized bytes longer than max are cut. For example, with max 10 and 14 serialized
            // bytes, it writes length 10 and then the first 10 bytes.
            if (bytes.length > max)
            {
               buffer.writeByte(max);

               buffer.writeBytes(bytes, 0, max);
            }
            else
            {
               buffer.writeByte(bytes.length);
               buffer.writeBytes(bytes);
            }
         }
      }
      catch (Exception e)
      {
         // Serialization or write failures become a TdsParseException with code 20.
         throw new TdsParseException(20, ExceptionText.messageOf(e));
      }
   }
}
