package DalleVia;

import java.util.Locale;

/**
 * A logged-in conversation with the server: a request goes out, its whole reply comes back.
 */
abstract class Session {
	DriverLogger logger;
	Locale locale = Locale.getDefault();
	/** What the session's log lines are written under. */
	String logContext = "Session";

	/**
	 * Sends one message of the given packet type and returns the server's reply to it.
	 */
	abstract BufferedTdsInput exchange(byte[] message, short packetType) throws TdsIoException;
}
