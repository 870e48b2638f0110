package DalleVia;

/**
 * Receives the server messages of a statement.
 */
interface MessageListener {
	void onMessage(int statementId, MessageOrigin origin, String message);
}
