/*
 * Turns each column descriptor into a ColumnMetadata record. A dotted name is split into catalog,
 * schema and table, and the nullable, read-only, key, hidden and auto-increment flags are read
 * from a bit mask. The server type code is mapped to a java.sql.Types value, with size, precision
 * and scale adjusted per type. Those raw values then pass through the connection's resolveType,
 * whose result supplies the reported type, size, precision and scale. Some codes add an IsUnsigned
 * name and value pair to a property list, and two codes throw instead of producing metadata.
 */
package DalleVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds column metadata for the specified columns.
 */
public class ColumnDescriptorBuilder
{
    /**
     * Produces one metadata entry per descriptor in the same order, passing the zero-based array
     * position as the column index; an empty array yields an empty result, and an exception from
     * any column aborts the whole call.
     */
    static ColumnMetadata[] buildColumnDescriptors(ClientConnection connection, ColumnInfo[] descriptors) throws Exception
    {
        ColumnMetadata[] columns = new ColumnMetadata[descriptors.length];
        
        for (int i = 0; i < descriptors.length; i++)
        {
            columns[i] = buildColumnDescriptor(connection, i, descriptors[i]);
        }
        
        return columns;
    }
    
    /**
     * Builds the column metadata for the specified column.
     * 
     * @param connection The connection that resolves the SQL type.
     * @param columnIndex The index of the column.
     * @param columnDescriptor The column descriptor.
     * 
     * @return The column metadata.
     */
    private static ColumnMetadata buildColumnDescriptor(ClientConnection connection, int columnIndex, ColumnInfo columnDescriptor) throws Exception
    {
        ColumnDescriptor cd = columnDescriptor.descriptor;
        String catalog = null, schema = null, table = null;
        String columnLabel = columnDescriptor.label;
        String remarks = columnDescriptor.remarks;
        
        // When there are more than three parts only the last three are used, for example parts a,
        // db, dbo, orders give catalog db, schema dbo and table orders; two parts give schema and
        // table, one part gives only the table, and null or empty parts leave all three null.
        if (columnDescriptor.nameParts != null)
        {
            if (columnDescriptor.nameParts.length >= 3)
            {
                int n = columnDescriptor.nameParts.length;
                catalog = columnDescriptor.nameParts[n - 3];
                schema = columnDescriptor.nameParts[n - 2];
                table = columnDescriptor.nameParts[n - 1];
            }
            else if (columnDescriptor.nameParts.length >= 2)
            {
                schema = columnDescriptor.nameParts[0];
                table = columnDescriptor.nameParts[1];
            }
            else if (columnDescriptor.nameParts.length >= 1)
            {
                table = columnDescriptor.nameParts[0];
            }
        }
        
        // Stays -99 when the switch assigns no type: in the default branch, and in size-based
        // branches whose size matches none of their cases.
        int dataType = -99;
        // The descriptor length is narrowed to int; several branches below read it as a byte width
        // before clearing it.
        int columnSize = (int)cd.length;
        short precision = cd.precision;
        short scale = cd.scale;
        // Column properties are read from flag bits; read-only is the inverse of bit 0x10.
        boolean nullable = (columnDescriptor.flags & 0x20) != 0;
        boolean readOnly = (columnDescriptor.flags & 0x10) == 0;
        boolean key = (columnDescriptor.flags & 0x02) != 0;
        // Neither is set anywhere below, so every column reports false for both.
        boolean generated = false;
        boolean keyReadOnly = false;
        boolean hidden = (columnDescriptor.flags & 0x01) != 0;
        boolean autoIncrement = (columnDescriptor.flags & 0x40) != 0;
        // Raw list of alternating names and values handed to the metadata as is; it stays empty
        // for codes that add no property.
        List properties = new ArrayList();
        
        // Each branch sets the JDBC type and marks the size, precision or scale that do not apply
        // with -1 before resolveType normalises them.
        switch (cd.typeCode)
        {
            case 34:
                dataType = Types.LONGVARBINARY;
                break;
            case 35:
            case 39:
            case 47:
            case 174:
            case 175:
                // Code 35 gives LONGVARCHAR, 47 gives CHAR, and 39, 174 and 175 give VARCHAR; the
                // character and binary branches keep the descriptor's size, precision and scale.
                dataType = cd.typeCode == 35 ? Types.LONGVARCHAR : cd.typeCode == 47 ? Types.CHAR : Types.VARCHAR;
                break;
            case 36:
                dataType = Types.BLOB;
                break;
            case 37:
            case 45:
            case 225:
            {
                // Code 225 picks its type from the base type: 34 gives CHAR, 35 gives VARCHAR and
                // any other value gives LONGVARBINARY; code 45 gives BINARY and 37 gives
                // VARBINARY.
                if (cd.typeCode == 225)
                {
                    if (columnDescriptor.baseType == 34L)
                    {
                        dataType = Types.CHAR;
                    }
                    else if (columnDescriptor.baseType == 35L)
                    {
                        dataType = Types.VARCHAR;
                    }
                    else
                    {
                        dataType = Types.LONGVARBINARY;
                    }
                }
                else
                {
                    dataType = cd.typeCode == 45 ? Types.BINARY : Types.VARBINARY;
                }
                
                break;
            }
            case 38:
            {
                // properties holds name and value pairs, such as "IsUnsigned" followed by "true" or
                // "false".
                properties.add("IsUnsigned");
                
                // The byte width chooses the integer type, for example a length of 4 gives
                // INTEGER; only the one-byte case is recorded as unsigned.
                if (columnSize == 8)
                {
                    dataType = Types.BIGINT;
                    properties.add("false");
                }
                else if (columnSize == 4)
                {
                    dataType = Types.INTEGER;
                    properties.add("false");
                }
                else if (columnSize == 2)
                {
                    dataType = Types.SMALLINT;
                    properties.add("false");
                }
                else if (columnSize == 1)
                {
                    dataType = Types.TINYINT;
                    properties.add("true");
                }
                
                // Cleared only after the width has been used to choose the type.
                columnSize = -1;
                precision = -1;
            	break;
            }
            case 48:
            case 64:
            {
                properties.add("IsUnsigned");
                properties.add("true");
                // Codes 48 and 64 are always one-byte unsigned, whatever the length.
                dataType = Types.TINYINT;
                columnSize = -1;
                precision = -1;
            	break;
            }
            case 49:
            case 123:
            {
                // Dates keep the descriptor precision but drop size and scale.
                dataType = Types.DATE;
                columnSize = -1;
                scale = -1;
                break;
            }
            case 50:
                dataType = Types.BOOLEAN;
                columnSize = -1;
                precision = -1;
                break;
            case 51:
            case 147:
            {
                dataType = Types.TIME;
                columnSize = -1;
                // Time codes 51 and 147 get a fixed scale of 3, as do timestamp codes 61 and 111,
                // while code 58 gets scale 0.
                scale = 3;
                break;
            }
            case 52:
            {
                properties.add("IsUnsigned");
                properties.add("false");
                dataType = Types.SMALLINT;
                columnSize = -1;
                precision = -1;
            	break;
            }
            case 56:
            {
                properties.add("IsUnsigned");
                properties.add("false");
                dataType = Types.INTEGER;
                columnSize = -1;
                precision = -1;
            	break;
            }
            case 58:
                dataType = Types.TIMESTAMP;
                columnSize = -1;
                scale = 0;
                break;
            case 59:
                dataType = Types.REAL;
                columnSize = -1;
                precision = -1;
                break;
            case 60:
                // These fixed-point codes ignore the descriptor: 60 is DECIMAL(19,4) and 122 is
                // DECIMAL(10,4).
                dataType = Types.DECIMAL;
                columnSize = -1;
                precision = 19;
                scale = 4;
                break;
            case 61:
            case 111:
                dataType = Types.TIMESTAMP;
                columnSize = -1;
                scale = 3;
                break;
            case 62:
                dataType = Types.DOUBLE;
                columnSize = -1;
                precision = -1;
                break;
            case 65:
            {
                properties.add("IsUnsigned");
                properties.add("true");
                dataType = Types.SMALLINT;
                columnSize = -1;
                precision = -1;
            	break;
            }
            case 66:
            {
                properties.add("IsUnsigned");
                properties.add("true");
                dataType = Types.INTEGER;
                columnSize = -1;
                precision = -1;
            	break;
            }
            case 67:
            {
                properties.add("IsUnsigned");
                properties.add("true");
                dataType = Types.BIGINT;
                columnSize = -1;
                precision = -1;
            	break;
            }
            case 68:
            {
                properties.add("IsUnsigned");
                properties.add("true");
                
                if (columnSize == 8)
                {
                    dataType = Types.BIGINT;
                }
                else if (columnSize == 4)
                {
                    dataType = Types.INTEGER;
                }
                else if (columnSize == 2)
                {
                    dataType = Types.SMALLINT;
                }
                else if (columnSize == 1)
                {
                    dataType = Types.TINYINT;
                }
                
                columnSize = -1;
                precision = -1;
            	break;
            }
            case 103:
            {
            	// Codes 103 and 104 throw an error looked up by key, so a single such column fails
            	// the whole metadata build.
            	throw Messages.error(ErrorCodes.lookup("SENSITIVITY"));
            }
            case 104:
            {
            	throw Messages.error(ErrorCodes.lookup("BOUNDARY"));
            }
            case 106:
            {
                dataType = Types.DECIMAL;
                columnSize = -1;
                // Assigns the same descriptor values the locals started with, so DECIMAL and
                // NUMERIC keep the server precision and scale.
                precision = cd.precision;
                scale = cd.scale;
            	break;
            }
            case 108:
            {
                dataType = Types.NUMERIC;
                columnSize = -1;
                precision = cd.precision;
                scale = cd.scale;
            	break;
            }
            case 109:
            {
                // A width of 4 gives REAL and 8 gives DOUBLE; any other width leaves the type at
                // -99 and keeps the size, though precision is still cleared.
                if (columnSize == 4)
                {
                    dataType = Types.REAL;
                    columnSize = -1;
                }
                else if (columnSize == 8)
                {
                    dataType = Types.DOUBLE;
                    columnSize = -1;
                }
                
                precision = -1;
                break;
            }
            case 110:
            {
                // Width 4 gives DECIMAL(10,4) and width 8 gives DECIMAL(19,4); the break skips the
                // second check, and other widths leave the type at -99 with the descriptor values.
                if (columnSize == 4)
                {
                    dataType = Types.DECIMAL;
                    columnSize = -1;
                    precision = 10;
                    scale = 4;
                    break;
                }
                
                if (columnSize == 8)
                {
                    dataType = Types.DECIMAL;
                    columnSize = -1;
                    precision = 19;
                    scale = 4;
                }
                
                break;
            }
            case 122:
                dataType = Types.DECIMAL;
                columnSize = -1;
                precision = 10;
                scale = 4;
                break;
            case 187:
            case 188:
            {
                dataType = Types.TIMESTAMP;
                columnSize = -1;
                // Codes 187 and 188 keep the descriptor scale rather than a fixed one.
                scale = cd.scale;
                break;
            }
            case 191:
            {
                properties.add("IsUnsigned");
                properties.add("false");
                dataType = Types.BIGINT;
                columnSize = -1;
                precision = -1;
                break;
            }
            // Unknown codes reach resolveType with type -99 and the raw size, precision and scale.
            default:
                break;
        }

        // The connection turns the raw values into the final type, size, precision and scale that are
        // reported.
        SqlTypeInfo ti = connection.resolveType(dataType, columnSize, 
            precision, scale);
        
        // The table name fills two consecutive arguments, and the literal 0, empty string and null
        // are the same for every column; type, size, precision and scale come from the resolved
        // info, not from the locals.
        return (new ColumnMetadata(
            columnIndex,
            catalog,
            schema,
            table,
            table,
            columnLabel,
            remarks,
            ti.dataType,
            0,
            ti.columnSize,
            ti.precision,
            ti.scale,
            generated,
            keyReadOnly,
            hidden,
            nullable,
            readOnly,
            key,
            autoIncrement,
            "",
            null,
            properties
        ));
    }
}
