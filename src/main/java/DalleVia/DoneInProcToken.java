package DalleVia;

/**
 * DONEINPROC (255): the end of one statement inside a procedure. Token 254 is read into this
 * class too, so that both procedure forms are one kind of token.
 */
class DoneInProcToken extends DoneProcToken {
	DoneInProcToken(int type, int status, int state, long count) {
		super(type, status, state, count);
	}
}
