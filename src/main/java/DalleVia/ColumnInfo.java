package DalleVia;

/**
 * One column of a row format. baseType is the column's user type, flags its status bits (0x01
 * hidden, 0x02 key, 0x08 a status byte precedes each value, 0x10 updatable, 0x20 nullable, 0x40
 * identity). offset and end (start repeats offset) bound the current value's bytes for the types
 * whose values are kept raw until they are read.
 */
public class ColumnInfo {
	long baseType;
	int flags;
	ColumnDescriptor descriptor;
	ColumnDescriptor dataType;
	String[] nameParts;
	String name;
	String label;
	String remarks;
	int offset;
	int start;
	int end;

	ColumnInfo(long baseType, int flags, ColumnDescriptor descriptor, String[] nameParts, String name) {
		this(baseType, flags, descriptor, nameParts, name, name);
	}

	ColumnInfo(long baseType, int flags, ColumnDescriptor descriptor, String[] nameParts, String name, String label) {
		this.baseType = baseType;
		this.flags = flags;
		this.descriptor = descriptor;
		this.dataType = descriptor;
		this.nameParts = nameParts;
		this.name = name;
		this.label = label;
	}

	/**
	 * Marks the bytes of the value just read: from 0 to length.
	 */
	void setBounds(int length) {
		offset = 0;
		start = 0;
		end = length;
	}
}
