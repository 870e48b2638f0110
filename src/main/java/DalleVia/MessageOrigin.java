package DalleVia;

/**
 * Where a message comes from: THREAD, the session, with the name the log gives it.
 */
final class MessageOrigin {
	static final MessageOrigin THREAD = new MessageOrigin(null);

	private final String name;

	private MessageOrigin(String name) {
		this.name = name;
	}

	MessageOrigin withName(String name) {
		return new MessageOrigin(name);
	}

	String getName() {
		return name;
	}
}
