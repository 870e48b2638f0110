/*
 * Base for state objects that count calls and can drop repeated values. reset and copy return both
 * to a fresh or a duplicated form, with subclasses supplying resetState and newInstance.
 */
package DalleVia;

import java.util.HashSet;

public abstract class ResettableState extends StateBase
{
	private long counter = 0;
	private HashSet<Object> seenKeys;

	protected ResettableState(Object preState)
	{
		super(preState, -99, false);
	}

	/**
	 * Returns DataValues.NULL for a value whose key was seen before; a first occurrence passes
	 * through and is recorded. Null values are returned as given and never recorded.
	 */
	DataValue filterDuplicate(DataValue value, ColumnInfo col)
	{
		if ((value == null) || value.isNull())
		{
			return value;
		}

		if (seenKeys == null)
		{
			seenKeys = new HashSet<Object>();
		}

		DataValue key = value;
		try
		{
			// Keys come from the value converted for the column, so two values that convert to the
			// same key count as duplicates. A failed conversion falls back to the raw value's key.
			key = ValueConverter.convert(value, value.getDataType(), value.getLength(), col);
		}
		catch (Exception e)
		{
			// keep the unconverted value as key
		}

		if (seenKeys.contains(key.getKey()))
		{
			return DataValues.NULL;
		}
		seenKeys.add(key.getKey());
		return value;
	}

	protected abstract void resetState();

	public ResettableState copy()
	{
		// Only the counter and seen keys are copied here; newInstance decides what else the copy
		// starts with.
		ResettableState clone = newInstance();
		clone.counter = counter;
		// The copy gets its own key set, so filtering or resetting one leaves the other alone.
		clone.seenKeys = seenKeys == null ? null : new HashSet<Object>(seenKeys);
		return clone;
	}

	protected abstract ResettableState newInstance();

	public void reset()
	{
		counter = 0;
		if (seenKeys != null)
		{
			seenKeys.clear();
		}
		// Subclass state is reset after the base fields.
		resetState();
	}

	public void increment()
	{
		++counter;
	}

	public long getCounter()
	{
		return counter;
	}

	protected void resetCounter()
	{
		counter = 0;
	}
}
