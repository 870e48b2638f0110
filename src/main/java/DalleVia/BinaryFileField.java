/*
 * Holds a binary file payload (a one-byte format code, a filename, a modification timestamp and
 * raw bytes) and serializes these fields in that order. Each getter calls ensureLoaded first, so a
 * lazily read field is filled from its stream before any value is returned. Setters call
 * markModified so the change is written later. read() consumes the fields in the same order that
 * write() emits them. toString prints the payload as text or hex depending on the format code.
 */
package DalleVia;

public class BinaryFileField extends AbstractField {

	private int format;
	private DataBuffer filename;
	private long modificationDate;
	private DataBuffer data;
	
	public BinaryFileField() {
		super();
		
		filename = new DataBuffer();
		data = new DataBuffer(); 
		
		setFieldId(11);
		format = 98;
		modificationDate = DataUtils.now();
	}
	
	public int getFormat() {
		ensureLoaded();
		return format;
	}
	
	public void setFormat(int value) {
		if (format != value) {
			format = value;
			markModified();
		}
	}
	
	public String getFilename() {
		ensureLoaded();
		return filename.getString();
	}
	
	public void setFilename(String s) {
		// An empty name always rewrites the buffer and marks the field modified; a non-empty name
		// does so only when it differs from the stored one.
		if (DataUtils.isEmpty(s) || !filename.contentEquals(s)) {
			filename.setString(s);
			markModified();
		}
	}
	
	public long getModificationDate() {
		ensureLoaded();
		return modificationDate;
	}
	
	public byte[] getData() {
		ensureLoaded();
		return data.getBytes();
	}
	
	public int getDataLength() {
		ensureLoaded();
		return data.length();
	}
	
	/**
	 * Only the first length bytes of value become the payload, and the field is marked modified on
	 * every call, even when the bytes are unchanged.
	 */
	public void setData(byte[] value, int length) {
		data.setBytes(value, length);
		markModified();
	}
	
	@Override
	public int getTypeId() {
		return 2;
	}
	
	/**
	 * The fixed header bytes plus the name length give the header size; for example, header[1] =
	 * 0x0A gives 14. Masking with 0xff makes a byte such as 0xC8 count as 200 instead of -56.
	 */
	public int getHeaderLength(byte[] header) {
		// The second header byte holds the filename length
		return (header[1] & 0xff) + 4;
	}

	@Override
	protected void write(DataBuffer out) throws PropertyException {
		writeInt(out, format, 1);
		
		if (filename.length() <= 0) {
			writeInt(out, 0, 1);						
		} else {
			// The length byte holds the encoded byte count rather than the character count, so it
			// matches what writeString emits. It is written as a single byte.
			writeInt(out, TextCodec.encode(filename.getString()).length, 1);
			writeString(out, filename.getString());
		}
		
		writeLong(out, modificationDate);					
		out.append(data.getBytes(), data.length());
	}

	@Override
	protected void read() throws PropertyException {
		format = readInt(1);
		filename.clear();
		readText(filename, readInt(1));
		modificationDate = readLong();
		data.clear();
		// The payload is written last with no length prefix, so reading passes -1 to take every
		// remaining byte.
		readBytes(data, -1);
	}

	@Override
	protected void prepareRead() throws PropertyException {
		readPosition = 0;
		chunkLength = 0;

		// Reads a first chunk of up to 131072 bytes. chunkLength stays 0 when nothing is read.
		int bytesRead = readChunk(stream, 128 * 1024);
		if (bytesRead > 0) {
			chunkLength = bytesRead;
		}
	}

	@Override
	protected void finishWrite() throws PropertyException {
		completeChunk(stream, chunkLength);
		chunkLength = 0;
	}
	
	@Override
	public String toString() {
		super.toString();		
		textBuffer.append("\r\n\tFormat: ");
		textBuffer.append(DataUtils.formatName(getFormat()));
		textBuffer.append("\r\n\tFilename: ");
		textBuffer.append(getFilename());
		textBuffer.append("\r\n\tModification Date: ");
		DataUtils.appendDate(getModificationDate(), "dd-MMM-yyyy HH:mm:ss", textBuffer);		
		textBuffer.append("\r\n\tData: ");
		
		// Dynamic or known-length data is shown as a placeholder without loading it. Otherwise
		// formats 116 and 117 print as text and every other format prints as hex.
		if (hasKnownLength() || isDynamic()) {
			textBuffer.append("[Dynamic Data]");
			if (hasKnownLength()) {
				textBuffer.append(", len = ");
				textBuffer.appendValue(getDynamicLength());
			}
		} else {
			switch (getFormat()) {
			case 116:
			case 117: 
				DataUtils.appendText(textBuffer, getData(), 0, getDataLength());
				break;				
			default:
				DataUtils.appendHex(getData(), getDataLength(), textBuffer);
				break;			
			}
		}
		return textBuffer.getText();
	}

}
