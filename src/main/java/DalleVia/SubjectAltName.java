/*
 * Encodes and decodes one GeneralName entry of a subject alternative name and keeps its value as
 * text. The form is chosen from the low four bits of the tag. encode writes the tag, followed by
 * the text as ASCII or, for an IP address, four bytes. decode picks a matching inner attribute,
 * decodes it and turns its bytes back into text.
 */
package DalleVia;

class SubjectAltName extends Asn1Attribute
{
	String text = "";
	int type = 0;

	public SubjectAltName()
	{
		super();
		tag = 160;
	}

	@Override
	public void encode(DerWriter der) throws DriverException
	{
		DerWriter content = new DerWriter();

		content.writeTag(tag);
		// The low four bits of the tag select the form; for example, 0x82 gives 2, the DNS-name
		// case.
		type = tag & 0x0f;
		switch(type)
		{
			case 1://rfc822Name [1] IA5String,
				content.writeBytes(CommonUtil.toAsciiBytes(text));
				break;
			case 2://dNSName [2] IA5String,
				content.writeBytes(CommonUtil.toAsciiBytes(text));
				break;
			case 6://uniformResourceIdentifier [6] IA5String,
				content.writeBytes(CommonUtil.toAsciiBytes(text));
				break;
			case 7://iPAddress [7] OCTET STRING (4 bytes)?
			{
				String[] ipParts = CommonUtil.split(text, ".");
				if (ipParts.length != 4)
					throw new DriverException(text + " not supported");
				byte[] ipData = new byte[4];
				ipData[0] = (byte)(Integer.parseInt(ipParts[0]) & 0xff);
				ipData[1] = (byte)(Integer.parseInt(ipParts[1]) & 0xff);
				ipData[2] = (byte)(Integer.parseInt(ipParts[2]) & 0xff);
				ipData[3] = (byte)(Integer.parseInt(ipParts[3]) & 0xff);

				content.writeBytes(ipData);
				break;
			}
			default:
				throw new DriverException("SubjectAltName:" + tag + " not supported.");
		}
		der.write(content.toByteArray());
	}

	@Override
	public int decode(byte[] fullData, int seqStart)
	{
		if (seqStart >= fullData.length)
			return seqStart;

		Asn1Attribute inner;
		int offset = seqStart;
		inner = null;
		// The type comes from the low nibble of the tag found at the entry's start.
		type = readTag(fullData, offset) & 0x0F;
		switch(type)
		{
			case 0://otherName                    [0]     OtherName,
				inner = new OtherNameAttribute();
				break;
			case 1://rfc822Name [1] IA5String,
				inner = new IA5StringAttribute();
				break;
			case 2://dNSName [2] IA5String,
				inner = new IA5StringAttribute();
				break;
			case 6://uniformResourceIdentifier [6] IA5String,
				inner = new IA5StringAttribute();
				break;
			case 7://iPAddress [7] OCTET STRING (4 bytes)?
				inner = new OctetStringAttribute();
				break;
			default:
				throw new DriverException("SubjectAltName:" + type + " not supported.");
		}

		// The tag is rebuilt from the type with 0x80, so a tag read as 0x82 is kept as 0x82.
		tag = type | 0x80;
		inner.setTag(readTag(fullData, offset));
		offset = inner.decode(fullData, offset);
		// An inner attribute that fails to decode leaves the offset at seqStart, so the caller
		// sees no progress.
		if (!inner.valid)
			return seqStart;

		if (type == 0 && ((OtherNameAttribute)inner).typeId.oid.equals("1.3.6.1.4.1.311.20.2.3"))
		{
			byte[] attrValue = ((OtherNameAttribute)inner).value.content.data;
			int attrEnd = 0;
			// The text stops at the first zero byte, or runs to the end of the value when there is
			// none.
			for(attrEnd = 0; attrEnd < attrValue.length; ++attrEnd)
			{
				if (attrValue[attrEnd] == 0)
					break;
			}

			text = CommonUtil.fromBytes(attrValue, 0, attrEnd);
		}
		else if (type == 7)
		{
			if (inner.data.length == 4)
				text = "" + (inner.data[0] & 0xFF)
					+ "." + (inner.data[1] & 0xFF)
					+ "." + (inner.data[2] & 0xFF)
					+ "." + (inner.data[3] & 0xFF);
			else if (inner.data.length == 16)
					text = CommonUtil.formatIPv6(inner.data);
			else
				throw new DriverException(446, "Error decoding.");
		}
		else
			text = CommonUtil.toText(inner.data);

		// The position and size are copied from the inner attribute.
		position = inner.position;
		size = inner.size;

		return nextOffset(fullData, offset);
	}
}
