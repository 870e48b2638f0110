package DalleVia;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the server's character set names to Java charsets. No name means UTF-8; a name that is
 * neither the server's nor Java's fails.
 */
final class Charsets {
	/**
	 * unichar/univarchar data: UTF-16 in the session's big-endian byte order.
	 */
	static final Charset UNICODE = StandardCharsets.UTF_16BE;

	private static final Map<String, String> serverNames = new HashMap<String, String>();

	static {
		serverNames.put("utf8", "UTF-8");
		serverNames.put("iso_1", "ISO-8859-1");
		serverNames.put("iso15", "ISO-8859-15");
		serverNames.put("ascii_8", "US-ASCII");
		serverNames.put("cp437", "IBM437");
		serverNames.put("cp850", "IBM850");
		serverNames.put("cp852", "IBM852");
		serverNames.put("cp1250", "windows-1250");
		serverNames.put("cp1251", "windows-1251");
		serverNames.put("cp1252", "windows-1252");
		serverNames.put("sjis", "Shift_JIS");
		serverNames.put("eucjis", "EUC-JP");
		serverNames.put("eucgb", "GB2312");
		serverNames.put("gb18030", "GB18030");
		serverNames.put("big5", "Big5");
		serverNames.put("koi8", "KOI8-R");
	}

	private Charsets() {
	}

	static Charset forName(String name) {
		if (name == null || name.trim().length() == 0) {
			return StandardCharsets.UTF_8;
		}
		String javaName = serverNames.get(name.trim().toLowerCase());
		return Charset.forName(javaName != null ? javaName : name.trim());
	}
}
