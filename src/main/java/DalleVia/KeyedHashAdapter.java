/*
 * Adapts a KeyedHash to the StreamCipher interface. init chooses the implementation by name,
 * update feeds data and stores the digest on the finishing call, and getDigest returns that stored
 * digest. init must run first, because mac is null until then.
 */
package DalleVia;

/**
 * Keyed hash adapter class.
 */
public class KeyedHashAdapter implements StreamCipher
{
	private KeyedHash mac;
	private byte[] digest = {};
	
	@Override
	public void init(String cipherType, byte[] key) throws CryptoException
	{
        // The name is lowercased, so "HmacSHA256" matches "hmacsha256".
        String type = cipherType.toLowerCase();

		if (type.equals("hmacsha1"))
            mac = new HmacSha1(key);
		else if (type.equals("hmacmd5"))
            mac = new HmacMd5(key);
        else if (type.equals("hmacsha256"))
            mac = new HmacSha256(key);
        else if (type.equals("hmacsha224"))
            mac = new HmacSha224(key);
        else if (type.equals("hmacsha384"))
            mac = new HmacSha384(key);
        else if (type.equals("hmacsha512"))
            mac = new HmacSha512(key);
		else if (type.equals("hmacripemd160"))
            mac = new HmacRipemd160(key);
		else if (type.equals("hmacblake2s"))
			mac = new HmacBlake2s(key);
		else
			throw new CryptoException("Could not create keyed hash algorithm: \"" + cipherType + "\" not supported.");

		mac.initialize();
	}
	
	@Override
	public void update(byte[] data, int inPos, int count, boolean finish) throws CryptoException
	{
		// Only a finishing update produces a digest, so getDigest returns an empty array until one
		// has run.
		if (finish)
		{
			mac.transformFinalBlock(data, inPos, count);
			digest = mac.getHash();
		}
		else
			mac.transformBlock(data, inPos, count, null, 0);
	}
	
	@Override
	public void reset() throws CryptoException
	{	
		mac.initialize();
		// The digest is cleared as well, so a stale result is not returned after a reset.
		digest = new byte[]{};
	}
	
	@Override
	public byte[] getDigest()
	{
		return digest;
	}
}
