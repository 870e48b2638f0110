/*
 * Holds raw RSA numbers and turns them into Java key objects through a KeyFactory. buildKeys needs
 * the modulus and at least one exponent. It builds the public key from the public exponent, and
 * builds a CRT private key when the public exponent and both primes are present; otherwise it
 * builds a plain private key. Any failure while building is reported as DriverException 280.
 */
package DalleVia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Class that represents an RSA key (private or public). The keys are
 * created from raw key data.
 */
class RsaKeyData extends KeyData
{
    public BigInteger modulus = null;
    public BigInteger publicExponent = null;
    public BigInteger privateExponent = null;
    public BigInteger primeP = null;
    public BigInteger primeQ = null;
	public BigInteger primeExponentP = null;
	public BigInteger primeExponentQ = null;
	public BigInteger crtCoefficient = null;

	public RsaKeyData()
	{
		super();
		keyType = 1;
	}

	public void buildKeys(String provider) throws DriverException
	{
		if (modulus == null)
		{
			throw new DriverException(280, "RSA key data contained no modulus.");
		}
		if (publicExponent == null && privateExponent == null)
		{
			throw new DriverException(280, "RSA key data contained no public or private values.");
		}

		try
		{
			KeyFactory fact = getKeyFactory("RSA", provider);
			// Validate the public key
			if (publicExponent != null)
			{
				publicKey = fact.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
			}
			// Validate the private key
			if (privateExponent != null)
			{
				// The CRT form is chosen only when the public exponent and both primes are known.
				// Otherwise the private key uses just the modulus and the private exponent.
				if (publicExponent != null && primeP != null && primeQ != null)
				{
					// If the prime exponents and coefficient were not sent, calculate them from the primes and private exponent
					if (primeExponentP == null)
					{
						// Missing CRT values are derived from d and the primes. For p = 5, q = 11
						// and d = 27, dP = 27 mod 4 = 3, dQ = 27 mod 10 = 7 and qInv = 11⁻¹ mod 5
						// = 1.
						primeExponentP = this.privateExponent.mod(this.primeP.subtract(BigInteger.ONE));
					}
					if (primeExponentQ == null)
					{
						primeExponentQ = this.privateExponent.mod(this.primeQ.subtract(BigInteger.ONE));
					}
					if (crtCoefficient == null)
					{
						crtCoefficient = this.primeQ.modInverse(this.primeP);
					}
					privateKey = fact.generatePrivate(new RSAPrivateCrtKeySpec(modulus, publicExponent, 
						privateExponent, primeP, primeQ, primeExponentP, primeExponentQ, crtCoefficient));
				}
				else
				{
					privateKey = fact.generatePrivate(new RSAPrivateKeySpec(modulus, privateExponent));
				}
			}
		}
		catch(Exception ex)
		{
			throw new DriverException(280, "Could not validate RSA key data.");
		}
	}

	@Override
	public int getKeySize()
	{
		// The size is the bit length of the modulus, for example 6 for 55, and 0 when no modulus
		// is set.
		return modulus != null ? modulus.bitLength() : 0;
	}
}
