/*
 * Wraps a javax.crypto Mac as a KeyedHash. The constructor records the algorithm and optional
 * provider, sets the hash size from the name and creates the Mac. setKey is allowed only while no
 * hashing is in progress. The first hashCore call initializes the Mac with that key, and hashFinal
 * returns the result and clears the started flag.
 */
package DalleVia;

import java.security.Key;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keyed hash backed by a javax.crypto Mac.
 */
class HmacDigest extends KeyedHash
{
	private String algorithm;
	private Mac mac = null;
	private Key key = null;
	private boolean started;
	private String provider = "";

	/**
	 * Create a keyed hash for the given Mac algorithm and optional provider.
	 */
	public HmacDigest (String algorithm, String provider) throws CryptoException
	{
		this.algorithm = algorithm;
		this.started = false;
		if (!CommonUtil.isNullOrEmpty(provider))
			this.provider = provider;
		// The size is in bits and is -1 when the name gives no known length.
		hashSize = digestLength(algorithm);

		initialize();
	}

	/**
	 * Set the hashing key.
	 */
	@Override
	public void setKey (byte[] key) throws CryptoException
	{
		if (started)
			throw new CryptoException("Cannot set key once hashing has begun.");
		this.key = new SecretKeySpec(key, algorithm);
	}

	/**
	 * Initialize the hash function.
	 */
	@Override
	public void initialize() throws CryptoException
	{
		try
		{
			// With no provider given, the platform's default provider lookup is used.
			if (provider.length() == 0)
				mac = Mac.getInstance(algorithm);
			else
				mac = Mac.getInstance(algorithm, provider);
		}
		catch (Exception e)
		{
            throw new CryptoException(e.getMessage());
		}
		// Creating a new Mac also clears started, so setKey is accepted again.
		started = false;
	}

	public void reset()
	{
		mac.reset();
	}

	/**
	 * Add data to the hash.
	 */
	@Override
	protected void hashCore (byte[] data, int offset, int len) throws CryptoException
	{
		// The key is bound lazily on the first data block, which is why setKey must come before
		// any data is added.
		if (!started)
		{
			started = true;
			try
			{
				mac.init(this.key);
			}
			catch (Exception e)
			{
				throw new CryptoException(e.getMessage());
			}
		}
		mac.update(data, offset, len);
	}

	/**
	 * Finish the hashing calculation and return the result.
	 */
	@Override
	protected byte[] hashFinal() throws CryptoException
	{
		started = false;
		// Mac.doFinal also resets the Mac, and clearing started makes the next hashCore call
		// initialize it again.
		return mac.doFinal();
	}

    /**
     * Maps the ending of the name to a bit length, comparing case-sensitively against lowercase
     * suffixes; for example "hmacsha256" gives 256 and an empty name gives -1.
     */
    private static int digestLength(String algName)
    {
        if (CommonUtil.isNullOrEmpty(algName))
        {       // no algorithm provided
            return -1;
        }
        else if (algName.endsWith("sha1"))
        {
            return 160;
        }
        else if (algName.endsWith("sha256"))
        {
            return 256;
        }
        else if (algName.endsWith("sha224"))
        {
            return 224;
        }
        else if (algName.endsWith("sha384"))
        {
            return 384;
        }
        else if (algName.endsWith("sha512"))
        {
            return 512;
        }
        else if (algName.endsWith("md5"))
        {
            return 128;
        }
        else
        {   // unknown algorithm
            return -1;
        }
    }

}
