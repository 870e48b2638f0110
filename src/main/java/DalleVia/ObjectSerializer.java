package DalleVia;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of a character parameter value: byte[] as it is, anything else as its text in the
 * session's UTF-8.
 */
final class ObjectSerializer {
	private ObjectSerializer() {
	}

	static byte[] serialize(Object value) {
		if (value instanceof byte[]) {
			return (byte[]) value;
		}
		return String.valueOf(value).getBytes(StandardCharsets.UTF_8);
	}
}
