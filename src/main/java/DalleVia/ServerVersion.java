package DalleVia;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server version read from the text of select @@version, such as
 * "Adaptive Server Enterprise/16.0 SP03 PL02/EBF 27413 SMP/...": the first major.minor that follows
 * a '/', else the first one in the text; 0.0 when there is none.
 */
final class ServerVersion {
	private static final Pattern AFTER_SLASH = Pattern.compile("/\\s*(\\d+)\\.(\\d+)");
	private static final Pattern ANYWHERE = Pattern.compile("(\\d+)\\.(\\d+)");

	private final String text;
	private final int major;
	private final int minor;

	private ServerVersion(String text, int major, int minor) {
		this.text = text;
		this.major = major;
		this.minor = minor;
	}

	static ServerVersion parse(String text) {
		if (text == null) {
			return new ServerVersion(null, 0, 0);
		}
		Matcher m = AFTER_SLASH.matcher(text);
		if (!m.find()) {
			m = ANYWHERE.matcher(text);
			if (!m.find()) {
				return new ServerVersion(text, 0, 0);
			}
		}
		return new ServerVersion(text, StringUtil.toInt(m.group(1), 0), StringUtil.toInt(m.group(2), 0));
	}

	int getMajor() {
		return major;
	}

	int getMinor() {
		return minor;
	}

	@Override
	public String toString() {
		return text;
	}
}
