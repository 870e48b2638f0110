package DalleVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Null-safe string helpers used across the driver.
 */
public final class StringUtil {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	/**
	 * The SSLClientCertType choices, in the order of the property definition; the index is the
	 * store type code.
	 */
	private static final String[] CERT_STORE_TYPES = { "USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB",
			"PEMKEY_FILE", "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB", "SSHPUBLIC_KEY_FILE", "SSHPUBLIC_KEY_BLOB",
			"P7BFILE", "PPKFILE", "XMLFILE", "XMLBLOB", "BCFKSFILE", "BCFKSBLOB" };

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s) {
		return isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/**
	 * True when both texts are the same, character for character.
	 */
	public static boolean matches(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * True when a property name names the given key, whatever its case.
	 */
	public static boolean matchesKey(String key, String name) {
		return equalsIgnoreCase(key, name);
	}

	public static boolean contains(String s, String part, boolean ignoreCase) {
		if (s == null || part == null) {
			return false;
		}
		return ignoreCase ? s.toLowerCase().contains(part.toLowerCase()) : s.contains(part);
	}

	public static boolean containsIgnoreCase(String s, String part, boolean ignoreCase) {
		return contains(s, part, ignoreCase);
	}

	public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
		if (s == null || suffix == null) {
			return false;
		}
		return ignoreCase ? s.toLowerCase().endsWith(suffix.toLowerCase()) : s.endsWith(suffix);
	}

	/**
	 * Parses a trimmed decimal integer; null or text that is not a number gives the default.
	 */
	public static int toInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static int parseInt(String s, int defaultValue) {
		return toInt(s, defaultValue);
	}

	public static int parseIntOr(String s, int defaultValue) {
		return toInt(s, defaultValue);
	}

	/**
	 * "true" and "false" in any case; anything else, null included, gives the default.
	 */
	public static boolean toBoolean(String s, boolean defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		String t = s.trim();
		if (t.equalsIgnoreCase("true")) {
			return true;
		}
		if (t.equalsIgnoreCase("false")) {
			return false;
		}
		return defaultValue;
	}

	public static boolean parseBoolean(String s, boolean defaultValue) {
		return toBoolean(s, defaultValue);
	}

	public static String valueOrDefault(String s, String defaultValue) {
		return isEmpty(s) ? defaultValue : s;
	}

	public static String getSystemProperty(String key, String defaultValue) {
		try {
			return System.getProperty(key, defaultValue);
		} catch (SecurityException e) {
			return defaultValue;
		}
	}

	/**
	 * Splits at each occurrence of the separator text, taken literally.
	 */
	public static String[] split(String s, String separator) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		int i;
		while ((i = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, i));
			start = i + separator.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[0]);
	}

	/**
	 * Splits at the separator and trims each piece.
	 */
	public static String[] tokenize(String s, char separator) {
		String[] parts = split(s, String.valueOf(separator));
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	/**
	 * Replaces {0}, {1}, ... with the arguments; a null argument is written as nothing.
	 */
	public static String format(String pattern, Object... args) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < pattern.length()) {
			char c = pattern.charAt(i);
			int close = c == '{' ? pattern.indexOf('}', i) : -1;
			if (close > i + 1) {
				int index = toInt(pattern.substring(i + 1, close), -1);
				if (index >= 0 && args != null && index < args.length) {
					sb.append(args[index] == null ? "" : String.valueOf(args[index]));
					i = close + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * The exception's message, or its class name when it has none.
	 */
	public static String describe(Throwable t) {
		if (t == null) {
			return "";
		}
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}

	public static String describeError(Throwable t) {
		return describe(t);
	}

	/**
	 * The code of an SSLClientCertType name (USER is 0); an unknown or empty name gives 0.
	 */
	public static int toCertStoreType(String s) {
		for (int i = 0; s != null && i < CERT_STORE_TYPES.length; i++) {
			if (CERT_STORE_TYPES[i].equalsIgnoreCase(s.trim())) {
				return i;
			}
		}
		return 0;
	}
}
