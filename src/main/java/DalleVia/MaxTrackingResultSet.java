/*
 * Wraps a row set and, as rows are read with next, keeps the largest value seen in the column
 * named by options.keyColumnName. The key column and its SQL type are found once in the
 * constructor; every other call goes straight to the inner row set, so rows reached by absolute
 * never update the maximum.
 */
package DalleVia;

import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

public class MaxTrackingResultSet implements RowSet
{
	private ConnectionOptions2 options;
	private RowSet inner;
	private ColumnInfo2[] columns;
	private Object maxValue;
	private int keyColumnIndex = -1;
	/**
	 * Stays TIMESTAMP when no key column is found; next then never calls updateMax.
	 */
	private int keyColumnType = Types.TIMESTAMP;

	public MaxTrackingResultSet(RowSet rs, ConnectionOptions2 options) throws Exception
	{
		inner = rs;
		this.options = options;
		findKeyColumn();
		initColumnType();
	}

	@Override
	public boolean hasRows() throws Exception
	{
		return inner.hasRows();
	}

	@Override
	public boolean next() throws Exception
	{
		boolean hasRow = inner.next();
		if(keyColumnIndex > -1 && hasRow){
			updateMax(inner.getValueAs(keyColumnIndex,keyColumnType));
		}

		return hasRow;
	}

	@Override
	public boolean absolute(int n) throws Exception
	{
		return inner.absolute(n);
	}

	@Override
	public void close() throws Exception
	{
		inner.close();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception
	{
		if (columns == null)
			columns = inner.getColumns();

		return columns;
	}

	@Override
	public Object getValue(int columnIndex) throws Exception
	{
		return inner.getValue(columnIndex);
	}

	@Override
	public Object getValueAs(int columnIndex, int targetType) throws Exception
	{
		return inner.getValueAs(columnIndex, targetType);
	}

	@Override
	public int getRowIndex()
	{
		return inner.getRowIndex();
	}

	@Override
	public int getRowCount() throws Exception
	{
		return inner.getRowCount();
	}

	@Override
	public void setHandler(ResultHandler h)
	{
		inner.setHandler(h);		
	}

	public Object getMaxValue() {
		return maxValue;
	}

	private void initColumnType() throws Exception
	{
		if(keyColumnIndex > -1)
			keyColumnType = inner.getColumns()[keyColumnIndex].getSqlType();
	}
	
	/**
	 * Checks each column's alias, then its name, against the key name ignoring case; the first
	 * column matching either wins, and the index stays -1 if none does.
	 */
	private void findKeyColumn() throws Exception
	{
		ColumnInfo2[] columns = inner.getColumns();
		
		for (int i = 0; i < columns.length; i++)
		{
			if( columns[i].getAlias() != null && StringUtil.equalsIgnoreCase(options.keyColumnName,columns[i].getAlias()))
			{
				keyColumnIndex = i;
				break;
			}
			else if( StringUtil.equalsIgnoreCase(options.keyColumnName,columns[i].getName()))
			{
				keyColumnIndex = i;
				break;
			}
		}
	}


	private void updateMax(Object object) throws TdsIoException {
		if(object == null)
			return;

		boolean isMax = false;
		
		// Dates and timestamps are wrapped in DateValue and TimestampValue so the comparisons
		// below can use compareTo.
		if(keyColumnType == Types.DATE){
			object = DateValue.fromDate((Date)object);
		}else if(object instanceof Timestamp){
			object = new TimestampValue((Timestamp)object);
		}


		// The first non-null value always becomes the maximum; for types not listed below isMax
		// stays false, so that first value is kept.
		if(maxValue == null){
			maxValue = object;
		}else{
			if(keyColumnType == Types.TIMESTAMP){
				isMax = ((TimestampValue)object).compareTo((TimestampValue)maxValue) > 0;
			}else if(keyColumnType == Types.DATE){
				isMax = ((DateValue)object).compareTo((DateValue)maxValue) > 0;
			}else if(keyColumnType == Types.BIGINT){
				isMax = (Long)object > (Long)maxValue;
			}else if(keyColumnType == Types.INTEGER){
				isMax = (Integer)object > (Integer)maxValue;
			}else if(keyColumnType == Types.VARCHAR){ // Hex strings compare by length and text, other values as signed numbers
				String str = (String)object;
				String mstr = (String)maxValue;

				// Hex strings count only at equal length: "0x0A" beats "0x09" since 'A' sorts
				// after '9', but "0x100" never replaces "0x09". A mix of hex and numeric strings
				// leaves the maximum unchanged.
				if(str.startsWith("0x") && mstr.startsWith("0x")){
					isMax = str.length() == mstr.length() && str.compareTo(mstr) > 0;
				}else if (StringUtil.isNumeric(str) && StringUtil.isNumeric(mstr)){
					isMax = (StringUtil.parseLong(str,Long.MIN_VALUE) > StringUtil.parseLong(mstr,Long.MIN_VALUE));
				}

			}

			if(isMax)
				maxValue = object;
		}
	}
}
