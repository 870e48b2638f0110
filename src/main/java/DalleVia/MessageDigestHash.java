/*
 * Adapts a DigestEngine to the HashFunction interface. init builds and initializes the engine from
 * a normalized algorithm name and any name given earlier to setAlgorithm, so it must run before
 * update or reset. update feeds data in pieces, and the call with finalize set completes the
 * digest and stores it for getHash. getHash returns an empty array before that point and after
 * reset.
 */
package DalleVia;

import java.security.MessageDigest;

public class MessageDigestHash implements HashFunction
{
    protected DigestEngine digest;
    protected byte[] digestBytes = new byte[0];
    private String algorithmName = null;
    
    public void setAlgorithm(String algorithmName)
    {
        this.algorithmName = algorithmName;
    }
    
    @Override
    public void init(String algorithm) throws CryptoException
    {
        // setAlgorithm affects only engines built after it is called.
        digest = new DigestEngine(toJavaAlgorithm(algorithm), algorithmName);
        digest.initialize();
    }
    
    @Override
    public void update(byte[] input, int offset, int length, boolean finalize) throws CryptoException
    {
        if (finalize)
        {
            digest.doFinal(input, offset, length);
            digestBytes = digest.getResult();
        }
        else
        {
            digest.process(input, offset, length, null, 0);
        }
    }

    @Override
    public void reset() throws CryptoException
    {
        digest.reset();
        digestBytes = new byte[0];
    }

    @Override
    public byte[] getHash()
    {
        return digestBytes;
    }

    @Override
    public HashFunction copy() throws PropertyException
    {
        // The copy gets a clone of the engine but starts with an empty hash and no algorithm name.
        MessageDigestHash hash = new MessageDigestHash();
        
        try
        {
            hash.digest = (DigestEngine)digest.clone();
        }
        catch (Exception e)
        {
            throw new PropertyException(e);
        }
        
        return hash;
    }
    
    public static boolean isSupported(String algorithm)
    {
        String reqAlg = toJavaAlgorithm(algorithm);
        
        try
        {
            // Support means the platform can create the digest; any exception counts as
            // unsupported.
            MessageDigest.getInstance(reqAlg);
            return true;
        }
        catch (Exception e)
        {
        }
        
        return false;
    }
    
    private static String toJavaAlgorithm(String algorithm)
    {
        String reqAlg = algorithm;
        
        // Maps lowercase short names to standard digest names, such as sha256 to sha-256; any
        // other name passes through unchanged.
        switch (reqAlg)
        {
            case "sha224":
                reqAlg = "sha-224";
                break;
            case "sha256":
                reqAlg = "sha-256";
                break;
            case "sha384":
                reqAlg = "sha-384";
                break;
            case "sha512":
                reqAlg = "sha-512";
                break;
            case "sha512/224":
                reqAlg = "sha-512/224";
                break;
            case "sha512/256":
                reqAlg = "sha-512/256";
                break;
            case "sha3_224":
                reqAlg = "sha3-224";
                break;
            case "sha3_256":
                reqAlg = "sha3-256";
                break;
            case "sha3_384":
                reqAlg = "sha3-384";
                break;
            case "sha3_512":
                reqAlg = "sha3-512";
                break;
        }
        
        return reqAlg;
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return copy();
    }
}
