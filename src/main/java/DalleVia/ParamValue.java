package DalleVia;

/**
 * One parameter of a PARAMFMT: its format, and its value either as raw bytes (rawValue, sent as
 * they are) or as an object written by its type.
 */
class ParamValue {
	String name;
	int status;
	long userType;
	int type;
	long length;
	int precision;
	int scale;
	String typeName;
	String extra;
	TypeInfo typeInfo;
	boolean isRaw;
	byte[] rawValue;
	Object objectValue;
	ColumnInfo columnInfo;

	/**
	 * A byte[] value is sent raw; any other value is written by its type.
	 */
	ParamValue(String name, int status, long userType, int type, int length, int precision, int scale, String typeName, String extra, Object value) {
		this.name = name;
		this.status = status;
		this.userType = userType;
		this.type = type;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
		this.typeName = typeName;
		this.extra = extra;
		if (value instanceof byte[]) {
			this.isRaw = true;
			this.rawValue = (byte[]) value;
		} else {
			this.objectValue = value;
		}
	}
}
