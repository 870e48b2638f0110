/*
 * Returns fixed build facts by property name, ignoring case; any other name returns null.
 */
package DalleVia;

/**
 * Facts about this driver build.
 */
final class ProductInfo {
	private ProductInfo() {
	}

	static String getProperty(String name) {
		if ("Edition".equalsIgnoreCase(name)) {
			return "JDBC";
		}
		if ("Version".equalsIgnoreCase(name)) {
			return "26.0";
		}
		return null;
	}
}
