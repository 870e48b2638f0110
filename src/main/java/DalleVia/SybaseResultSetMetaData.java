/*
 * Provides JDBC result-set metadata over an array of ColumnInfo2. The array is built once in the
 * constructor by convertColumns, which replaces boolean and unsigned columns with new entries.
 * Every column argument counts from 1, as JDBC requires, and maps to columns[c - 1] with no range
 * check, so callers must pass 1 through getColumnCount(). Type names are computed on first request
 * and kept in columnTypeNames. Case sensitivity, searchability, currency and definite writability
 * return fixed answers.
 */
package DalleVia;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class SybaseResultSetMetaData implements ResultSetMetaData
{

    /**
     * A null input leaves both arrays null, so getColumnCount returns 0 and no type-name cache
     * exists.
     */
    protected SybaseResultSetMetaData(ColumnInfo2 columnInfo[])
        throws TdsIoException
    {
        columns = columnInfo == null ? null : convertColumns(columnInfo);
        if (columns != null)
            columnTypeNames = new String[columnInfo.length];
    }

    @Override
    public int getColumnCount()
        throws SQLException
    {
        return columns == null ? 0 : columns.length;
    }

    @Override
    public boolean isAutoIncrement(int c)
        throws SQLException
    {
        return columns[c - 1].isAutoIncrement();
    }

    @Override
    public boolean isCaseSensitive(int c)
        throws SQLException
    {
        return true;
    }

    @Override
    public boolean isSearchable(int c)
        throws SQLException
    {
        return false;
    }

    @Override
    public boolean isCurrency(int c)
        throws SQLException
    {
        return false;
    }

    @Override
    public int isNullable(int c)
        throws SQLException
    {
        // Maps the column's flag to one of the two JDBC constants; columnNullableUnknown is never
        // returned.
        return columns[c - 1].isNullable() ? columnNullable : columnNoNulls;
    }

    @Override
    public boolean isSigned(int column)
        throws SQLException
    {
        String unsigned = null;
        // True only when IsUnsigned is exactly "false", ignoring case; without the property, the
        // number types report signed.
        if ((unsigned = columns[column - 1].getProperty("IsUnsigned")) != null)
            return StringUtil.equalsIgnoreCase("false", unsigned);
        else
            return SqlTypes.isSigned(columns[column - 1].getType());
    }

    @Override
    public int getColumnDisplaySize(int c)
        throws SQLException
    {
        return columns[c - 1].getLength();
    }

    @Override
    public String getColumnLabel(int c)
        throws SQLException
    {
        // Falls back to the column name when the label is null or empty.
        String label = columns[c - 1].getLabel();
        if (label == null || label.length() <= 0)
            label = getColumnName(c);
        return label;
    }

    @Override
    public String getColumnName(int c)
        throws SQLException
    {
        return columns[c - 1].getName();
    }

    @Override
    public String getSchemaName(int c)
        throws SQLException
    {
        return columns[c - 1].getSchema();
    }

    /**
     * A negative length gives 0 for every type. Numeric and time types return the column's own
     * precision, code 66647 returns 36, and all other types return the length; for example, a
     * VARCHAR column of length 50 returns 50.
     */
    @Override
    public int getPrecision(int c)
        throws SQLException
    {
        int type = columns[c - 1].getType();
        int size = columns[c - 1].getLength();
        if (size > -1)
        {
            switch (type)
            {
            case Types.TINYINT: 
            case Types.BIGINT: 
            case Types.NUMERIC: 
            case Types.DECIMAL: 
            case Types.INTEGER: 
            case Types.SMALLINT: 
            case Types.FLOAT: 
            case Types.DOUBLE: 
            case Types.TIME: 
            case Types.TIMESTAMP: 
                return columns[c - 1].getPrecision();

            case Types.LONGVARBINARY: 
            case Types.VARBINARY: 
            case Types.BINARY: 
            case Types.VARCHAR: 
            case Types.BOOLEAN: 
            case Types.DATE: 
            case Types.OTHER: 
            case Types.JAVA_OBJECT: 
            case Types.BLOB: 
                return size;

            case 66647: 
                return 36;

            default:
                return size;
            }
        } else
        {
            return 0;
        }
    }

    @Override
    public int getScale(int c)
        throws SQLException
    {
        // A negative scale becomes 0, and date/time scales are capped at 7, so a scale of 9 is
        // reported as 7.
        int scale = columns[c - 1].getScale();
        if (SqlTypes.isDateTime(columns[c - 1].getType()))
            return scale <= -1 ? 0 : Math.min(scale, 7);
        else
            return scale <= -1 ? 0 : scale;
    }

    @Override
    public String getTableName(int c)
        throws SQLException
    {
        return columns[c - 1].getTable();
    }

    @Override
    public String getCatalogName(int c)
        throws SQLException
    {
        return columns[c - 1].getCatalog();
    }

    /**
     * Uses the type reported by getColumnType, so a remapped code gets the class name of the
     * reported type.
     */
    @Override
    public String getColumnClassName(int column)
        throws SQLException
    {
        return JavaTypes.getClassName(getColumnType(column));
    }

    /**
     * The checks run in order and the first match wins. The four listed codes report VARCHAR, any
     * code whose low 16 bits equal Types.OTHER reports OTHER, a SystemDataType of "datetimeoffset"
     * (any case) reports -155, and anything else reports the stored type.
     */
    @Override
    public int getColumnType(int c)
        throws SQLException
    {
        ColumnInfo2 info = columns[c - 1];
        int type = info.getType();
        if (type == 66647 || type == 65538 || type == 65537 || type == 65536)
            return Types.VARCHAR;
        if (Types.OTHER == (type & 0xffff))
            return Types.OTHER;
        String systemDataType = info.getProperty("SystemDataType");
        if (StringUtil.equalsIgnoreCase("datetimeoffset", systemDataType))
            return -155;
        else
            return type;
    }

    /**
     * A successful lookup is cached, but a null name is not cached and is looked up again on the
     * next call. A TdsIoException is wrapped in an SQLException.
     */
    @Override
    public String getColumnTypeName(int c)
        throws SQLException
    {
        if (columnTypeNames[c - 1] == null)
        {
            ColumnInfo2 info = columns[c - 1];
            String typeName = null;
            try
            {
                typeName = TypeSizes.getTypeName(info, null);
                columnTypeNames[c - 1] = typeName;
            }
            catch (TdsIoException ex)
            {
                throw new SQLException(ex);
            }
        }
        return columnTypeNames[c - 1];
    }

    @Override
    public boolean isReadOnly(int column)
        throws SQLException
    {
        return columns[column - 1].isReadOnly();
    }

    @Override
    public boolean isWritable(int column)
        throws SQLException
    {
        return !isReadOnly(column);
    }

    @Override
    public boolean isDefinitelyWritable(int column)
        throws SQLException
    {
        return false;
    }

    @Override
    public <T> T unwrap(Class<T> iface)
        throws SQLException
    {
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface)
        throws SQLException
    {
        return false;
    }

    /**
     * Builds a new array of the same length; columns that need no change are shared by reference.
     * A column that is both boolean and unsigned takes only the BIT branch.
     */
    public ColumnInfo2[] convertColumns(ColumnInfo2 columnInfo[])
        throws TdsIoException
    {
        ColumnInfo2 newCols[] = new ColumnInfo2[columnInfo.length];
        for (int c = 0; c < columnInfo.length; c++)
        {
            ColumnInfo2 col = columnInfo[c];
            // Type 16 columns are rebuilt with type -7 (BIT), keeping the length; unsigned ones get
            // a wider type.
            if (columnInfo[c].getType() == Types.BOOLEAN)
                newCols[c] = new ColumnInfo2(col.getSource(), col.getTable(), col.getBaseColumn(), col.getName(), col.getLabel(), Types.BIT, col.getLength());
            else if (StringUtil.parseBoolean(col.getProperty("IsUnsigned"), false))
                newCols[c] = new ColumnInfo2(col.getSource(), col.getTable(), col.getBaseColumn(), col.getName(), col.getLabel(), UnsignedTypes.widen(col.getType()), col.getLength());
            else
                newCols[c] = col;
        }

        return newCols;
    }

    private ColumnInfo2 columns[];
    /**
     * Filled lazily by getColumnTypeName; its length matches columns.
     */
    private String columnTypeNames[];
}
