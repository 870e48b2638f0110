package DalleVia;

import java.sql.SQLException;
import java.util.Locale;

/**
 * A message text, turned into the exception that reports it.
 */
final class MessageTemplate {
	private final String text;

	private MessageTemplate(String text) {
		this.text = text;
	}

	static MessageTemplate of(String text) {
		return new MessageTemplate(text);
	}

	String format(Locale locale) {
		return text;
	}

	SQLException build() {
		return Messages.error(text);
	}
}
