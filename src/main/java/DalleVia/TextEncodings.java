package DalleVia;

import java.nio.charset.Charset;

/**
 * The encodings of the national character types.
 */
final class TextEncodings {
	static final Charset UNICODE = Charsets.UNICODE;

	private TextEncodings() {
	}
}
