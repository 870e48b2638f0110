package DalleVia;

/**
 * Where a login stands.
 */
enum LoginState {
	INITIAL, LOGGED_IN
}
