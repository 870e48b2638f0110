/*
 * Encodes and decodes a DER SEQUENCE (tag 0x30) that holds an object identifier, explicit [0]
 * content and an optional SET (tag 0x31) of attributes. On decode, the identifier chooses which
 * bag class parses the content. The attributes are parsed only when the next tag is 0x31.
 */
package DalleVia;

class PkcsContentInfo extends Asn1Element {
	
	OidElement contentType = new OidElement();
	ExplicitTag content = new ExplicitTag(0xA0);
	AttributeSet optionalAttributes = new AttributeSet();
	
	private boolean attributesPresent = false;
	
	public PkcsContentInfo() {
		super();
		tag = (byte) 0x30;
	}

	@Override
	public void encode(DerWriter buffer) throws PropertyException {
		// The fields go into a separate writer first so that wrap can prefix the tag and total
		// length before the bytes are copied to buffer.
		DerWriter out = new DerWriter();

		contentType.encode(out);
		content.encode(out);

		if (optionalAttributes.isPresent()) {
			optionalAttributes.setTag(0x31);
			optionalAttributes.encode(out);
		}

		out.wrap(tag);
		buffer.writeBytes(out.toByteArray());
	}

	@Override
	protected int decode(byte[] buffer, int offset) {

		offset = contentType.parse(buffer, offset);
		if (!contentType.valid) {
			return offset;
		}

		Asn1Element bag = null;

		// Each recognized identifier gets a new bag of the matching class, which parseWith fills
		// from the explicit [0] content.
		if (contentType.oid.equals("1.2.840.113549.1.12.10.1.2")) {
			bag = new ShroudedKeyBag();
			offset = content.parseWith(buffer, offset, bag);
			if (!contentType.valid) {
				return offset;
			}
		} else if (contentType.oid.equals("1.2.840.113549.1.12.10.1.3")) {
			bag = new CertBag();
			offset = content.parseWith(buffer, offset, bag);
			if (!contentType.valid) {
				return offset;
			}
		} else if (contentType.oid.equals("1.2.840.113549.1.12.10.1.1")) {
			bag = new KeyBag();
			offset = content.parseWith(buffer, offset, bag);
			if (!contentType.valid) {
				return offset;
			}
		} else {
			throw new PropertyException(224, "Unrecognized Content-Type object identifier "
							+ contentType.oid);
		}

		// Attributes are considered only when bytes remain after the content. The tag check runs
		// once per instance, because attributesPresent stays true after the first check.
		if (offset < buffer.length) {
			if (!attributesPresent) {
				checkAttributeTag(buffer, offset);
			}
			if (optionalAttributes.isPresent()) {
				offset = optionalAttributes.parse(buffer, offset);
			}
		}

		return finishDecode(buffer, offset);
	}

	private void checkAttributeTag(byte[] buffer, int offset) {
		if (peekTag(buffer, offset) == 0x31) {
			optionalAttributes.setPresent(true);
		} else {
			optionalAttributes.setPresent(false);
		}
		attributesPresent = true;
	}
}
