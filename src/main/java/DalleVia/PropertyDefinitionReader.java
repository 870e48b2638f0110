package DalleVia;

/**
 * Cursor over a flat table of 19-field property records. hasNext() moves to the next record and
 * get(i) reads field i of it.
 */
final class PropertyDefinitionReader {
	private static final int FIELDS = 19;

	private final String[] data;
	private int position = -FIELDS;

	PropertyDefinitionReader(String[] data) {
		this.data = data;
	}

	/**
	 * Moves to the next record; false once the last one has been passed.
	 */
	boolean hasNext() {
		if (position + FIELDS >= data.length) {
			return false;
		}
		position += FIELDS;
		return true;
	}

	String get(int field) {
		return data[position + field];
	}

	/**
	 * Field 8 marks the properties a user sees and sets.
	 */
	boolean isEnabled() {
		return "true".equalsIgnoreCase(get(8));
	}
}
