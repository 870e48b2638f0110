package DalleVia;

/**
 * DONEPROC (254): the end of a procedure's results.
 */
class DoneProcToken extends DoneToken {
	DoneProcToken(int type, int status, int state, long count) {
		super(type, status, state, count);
	}
}
