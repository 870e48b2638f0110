package DalleVia;

import java.sql.Types;

/**
 * One statement parameter: a name (such as "@1"), a java.sql.Types code and a value.
 */
public class Parameter {
	private final String name;
	private final int type;
	private final Object value;

	public Parameter(String name, Object value) {
		this(name, Types.OTHER, value);
	}

	public Parameter(String name, int type, Object value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
