package DalleVia;

/**
 * The products whose property definitions the driver knows. Index 0 is the generic "jdbc"
 * product, which the URL prefix loops never try.
 */
final class ProductDefinitions {
	static final String[] names = { "jdbc" };

	/**
	 * Returns a new reader over the product's definitions, or null for a product not listed.
	 */
	static PropertyDefinitionReader forProduct(String product) {
		if (!"jdbc".equalsIgnoreCase(product)) {
			return null;
		}
		return new PropertyDefinitionReader(SybaseConnectionProperties4.instance.getPropertyInfo());
	}
}
