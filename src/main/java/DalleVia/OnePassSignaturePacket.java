/*
 * Holds the fields of a one-pass signature packet with tag 4 and converts them to and from bytes.
 * Getters call ensureDecoded before reading a field, and setters call markChanged only when the
 * new value differs from the stored one. writeBody and readBody share one layout: four one-byte
 * fields, then either a key id (version 3) or a salt length, salt and 32-byte fingerprint, then a
 * byte that is 0 when the packet is nested. toString renders the same fields into the inherited
 * dump buffer.
 */
package DalleVia;

/**
 * The OnePassSignaturePacket type is used to define packet of OnePass
 * Signature Packet.
 */
public class OnePassSignaturePacket extends Packet {
    /**
     * Together with the fields below, these hold the decoded packet; the constructor gives version
     * 3 by default.
     */
    private int version;
    private int signatureType;
    private int publicKeyAlgorithm;
    private int hashAlgorithm;
    private TextBuffer keyId = new TextBuffer();
    private ByteArrayBuffer salt = new ByteArrayBuffer();
    private TextBuffer fingerprint = new TextBuffer();
    /**
     * Stored inverted on the wire: true is written as 0 and read back from 0.
     */
    private boolean nested;
    
    public OnePassSignaturePacket() {
        // These defaults describe a version 3 packet with an empty key id, which writeBody rejects
        // until setKeyId supplies one.
        setTag(4);
        version = 3;
        signatureType = 0;
        publicKeyAlgorithm = 1;
        hashAlgorithm = 2;
        nested = false;
	}
	
	public int getVersion() {
        ensureDecoded();
	    return version;
	}
	
	public void setVersion(int version) {
	    // Assigning the current value again leaves the packet unmarked, and every setter below
	    // follows the same rule.
	    if(this.version != version) {
            this.version = version;
            markChanged();
        }
    }
    
    public int getSignatureType() {
        ensureDecoded();
        return signatureType;
    }
    
    public void setSignatureType(int signatureType) {
        if(this.signatureType != signatureType) {
            this.signatureType = signatureType;
            markChanged();
        }
    }
    
    public int getPublicKeyAlgorithm() {
        ensureDecoded();
        return publicKeyAlgorithm;
    }
    
    public void setPublicKeyAlgorithm(int publicKeyAlgorithm) {
        if(this.publicKeyAlgorithm != publicKeyAlgorithm) {
            this.publicKeyAlgorithm = publicKeyAlgorithm;
            markChanged();
        }
    }
    
    public int getHashAlgorithm() {
        ensureDecoded();
        return hashAlgorithm;
    }
    
    public void setHashAlgorithm(int hashAlgorithm) {
        if(this.hashAlgorithm != hashAlgorithm) {
            this.hashAlgorithm = hashAlgorithm;
            markChanged();
        }
    }
    
    public byte[] getKeyId() {
        ensureDecoded();
        return keyId.toBytes();
    }
    
    public void setKeyId(byte[] buffer, int length) {
        // The comparison covers the first length bytes of buffer, and assign stores the same span.
        if(!keyId.contentEquals(buffer, length)) {
            keyId.assign(buffer, length);
            markChanged();
        }
    }
    
    /**
     * The fingerprint is only written for versions other than 3, and it must then be exactly 32
     * bytes long.
     */
    public void setFingerprint(byte[] buffer, int length) {
        if(!fingerprint.contentEquals(buffer, length)) {
            fingerprint.assign(buffer, length);
            markChanged();
        }
    }
    
    public byte[] getSalt() {
        ensureDecoded();
        return salt.toBytes();
    }
    
    public void setSalt(byte[] buffer, int length) {
        if(!salt.contentEquals(buffer, length)) {
            salt.assign(buffer, length);
            markChanged();
        }
    }
    
    public boolean isNested() {
        ensureDecoded();
        return nested;
    }
    
    public void setNested(boolean nested) {
        if(this.nested != nested) {
            this.nested = nested;
            markChanged();
        }
    }
    
    @Override
    protected void writeBody(TextBuffer buffer) throws PropertyException {
        writeInt(buffer, version, 1);
        writeInt(buffer, this.signatureType, 1);
        // Hash algorithm comes before public-key algorithm here, and readBody reads them in the
        // same order; changing only one side would swap the two values.
        writeInt(buffer, hashAlgorithm, 1);
        writeInt(buffer, publicKeyAlgorithm, 1);
        if(version == 3) {
            // An empty key id raises PropertyException 114 instead of writing a version 3 packet
            // without one.
            if(keyId.size() <= 0) {
                throw new PropertyException(114, PacketUtil.getErrorMessage(114));
            }
            writeBytes(buffer, keyId.toBytes(), keyId.size());
        }
        else {
            // The salt length depends on the hash algorithm. A stored salt of any other length,
            // including an empty one, is replaced with fresh random bytes, so writing can change
            // the salt without calling markChanged.
            int saltSize = PacketUtil.getSaltSize(hashAlgorithm);
            if(salt.size() != saltSize) {
                salt.clear();
                PacketUtil.fillRandom(salt, saltSize);
            }
            writeInt(buffer, saltSize, 1);
            buffer.write(salt.toBytes(), saltSize);
            // Any fingerprint length other than 32 raises the same error 114 as a missing key id.
            if(fingerprint.size() != 32) {
                throw new PropertyException(114, PacketUtil.getErrorMessage(114));
            }
            buffer.write(fingerprint.toBytes(), fingerprint.size());
        }
        writeInt(buffer, nested ? 0 : 1, 1);
    }
    
    @Override
    protected void readBody() throws PropertyException {
        version = readInt(1);
        // Only versions 3 and 6 are read; any other first byte stops decoding with error 108.
        if(version != 3 && version != 6) {
            throw new PropertyException(108, "Unsupport version of One-Pass Signature Packet.");
        }
        signatureType = readInt(1);
        hashAlgorithm = readInt(1);
        publicKeyAlgorithm = readInt(1);
        if(version == 6) {
            int saltSize = readInt(1);
            // The length byte read from input must equal the salt size defined for the hash
            // algorithm just read, or decoding fails with error 105.
            if(PacketUtil.getSaltSize(hashAlgorithm) != saltSize) {
                throw new PropertyException(105, "Invalid packet. The salt size MUST match the value defined for the hash algorithm.");
            }
            salt.clear();
            readBuffer(salt, saltSize);
            fingerprint.clear();
            readBytes(fingerprint, 32);
        }
        else {
            keyId.clear();
            readKeyId(keyId);
        }
        // Only a 0 byte means nested, and every other value reads as not nested.
        nested = readInt(1) == 0;
    }
    
    @Override
    public String toString() {
        // The returned string is discarded; dump is appended to afterwards and its text is
        // returned at the end.
        super.toString();
        dump.append("\r\n\tVersion: ");
        dump.appendNumber(getVersion());
        dump.append("\r\n\tSignature Type: ");
        dump.appendNumber(getSignatureType());
        dump.append(", ");
        dump.append(PacketUtil.getSignatureTypeName(getSignatureType()));
        dump.append("\r\n\tHash Algorithm: ");
        dump.append(PacketUtil.getHashAlgorithmName(getHashAlgorithm()));
        dump.append("\r\n\tPublic-key Algorithm: ");
        dump.append(PacketUtil.getPublicKeyAlgorithmName(getPublicKeyAlgorithm()));
        // Uses the same version test as writeBody, so a version 3 packet shows its key id (8
        // bytes) and any other version shows salt and fingerprint.
        if(version == 3) {
            dump.append("\r\n\tKeyId: ");
            PacketUtil.appendHex(getKeyId(), 8, dump);
        }
        else {
            dump.append("\r\n\tSalt: ");
            PacketUtil.appendHex(salt.toBytes(), salt.size(), dump);
            dump.append("\r\n\tFingerprint: ");
            PacketUtil.appendHex(fingerprint.toBytes(), fingerprint.size(), dump);
        }
        dump.append("\r\n\tNested: ");
        dump.append(isNested() ? "True" : "False");
        return dump.getText();
    }
	
	/**
	 * Passes hashId to OidUtil.getOid and returns the resulting bytes.
	 */
	public static byte[] getHashAlgorithmOid(int hashId) {  
        return OidUtil.getOid(hashId);  
    }  
}
