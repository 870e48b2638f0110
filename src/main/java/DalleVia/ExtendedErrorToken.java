package DalleVia;

/**
 * An extended error (EED, 229); ErrorToken carries its fields.
 */
class ExtendedErrorToken extends Token {
	ExtendedErrorToken(int type) {
		super(type);
	}
}
