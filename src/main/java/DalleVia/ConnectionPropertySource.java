package DalleVia;

/**
 * A table of connection property definitions: one flat array of 19-field records (name, display
 * name, type, default, choices, description, required, category, enabled, ...).
 */
interface ConnectionPropertySource {
	String[] getPropertyInfo();
}
