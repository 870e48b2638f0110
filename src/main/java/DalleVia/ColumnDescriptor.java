package DalleVia;

import java.nio.charset.Charset;

/**
 * The data type of a column or parameter: the TDS type code, its maximum length, precision and
 * scale. typeCode repeats type for the readers that use that name; converter decodes the
 * column's text.
 */
class ColumnDescriptor {
	int type;
	int typeCode;
	long length;
	short precision;
	short scale;
	TextConverter converter = TextConverter.DEFAULT;

	ColumnDescriptor() {
	}

	ColumnDescriptor(int type, long length, short precision, short scale) {
		this.type = type;
		this.typeCode = type;
		this.length = length;
		this.precision = precision;
		this.scale = scale;
	}

	/**
	 * Decodes the bytes of a text value.
	 */
	static final class TextConverter {
		static final TextConverter DEFAULT = new TextConverter(Charsets.forName(null));

		private final Charset charset;

		TextConverter(Charset charset) {
			this.charset = charset;
		}

		String decode(byte[] bytes, int offset, int length) {
			return ByteDecoder.decode(bytes, offset, length, charset);
		}
	}
}
