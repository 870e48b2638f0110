package DalleVia;

/**
 * A name of up to four parts (server.database.owner.object) as the SQL text gives it; parts are held
 * without their quotes, and a part left out, as the owner in db..t, is empty.
 */
final class ObjectName {
	private final String[] parts;
	private final boolean[] quoted;

	ObjectName(String[] parts, boolean[] quoted) {
		this.parts = parts;
		this.quoted = quoted;
	}

	String getName() {
		return part(1);
	}

	String getSchema() {
		return part(2);
	}

	String getCatalog() {
		return part(3);
	}

	/**
	 * The part the given number of places from the end, or null when it is missing or empty.
	 */
	private String part(int fromEnd) {
		int i = parts.length - fromEnd;
		return i >= 0 && parts[i].length() > 0 ? parts[i] : null;
	}

	/**
	 * The parts joined with dots, unquoted, as a procedure name for the server.
	 */
	String getQualifiedName() {
		return String.join(".", parts);
	}

	int size() {
		return parts.length;
	}

	void write(SqlWriter writer) {
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				writer.text(".");
			}
			if (parts[i].length() > 0) {
				writer.name(parts[i], quoted[i]);
			}
		}
	}
}
