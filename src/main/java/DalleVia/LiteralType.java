package DalleVia;

/**
 * The kind of a Literal. UNKNOWN: the text is SQL written as it stands (such as @@identity).
 */
enum LiteralType {
	UNKNOWN
}
