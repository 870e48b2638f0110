package DalleVia;

/**
 * One of the server's metadata queries (a row of sp_mda): its query type and text.
 */
class MetadataQuery {
	final String type;
	final String text;

	MetadataQuery(String type, String text) {
		this.type = type;
		this.text = text;
	}
}
