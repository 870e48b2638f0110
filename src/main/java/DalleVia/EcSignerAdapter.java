/*
 * Implements EcCryptoEngine on a PlatformKeyEngine created for "EC" with the configured provider
 * name, and refuses every EdDSA request. initialize or generateParams creates the engine. clear,
 * setStrength, sign, verify, computeSecret and deriveKey all forward to it, so one of those two
 * must run first.
 */
package DalleVia;

public class EcSignerAdapter
        implements EcCryptoEngine
{
  PlatformKeyEngine engine = null;
  EcKeyParams params = new EcKeyParams();
  /**
   * Read only when an engine is created, so setProvider affects later initialize or generateParams
   * calls, not the current engine.
   */
  private String providerName = "";



  public void setProvider(String p)
  {
    this.providerName = p;
  }



  @Override
  public void initialize(EcKeyParams params)
          throws CryptoException
  {
    if (params.isEdDsa()) {
      throw new CryptoException("EdDSA is not supported in the platform crypto implementations");
    }
    this.engine = new PlatformKeyEngine("EC", this.providerName);
    this.engine.initialize(params);
    // params is replaced only after engine initialization succeeds; if that throws, the old params
    // remain while the field already holds the new engine.
    this.params = params;
  }


  @Override
  public void clear()
  {
    this.engine.clear();
  }



  @Override
  public EcKeyParams getParams()
  {
    return this.params;
  }



  public EcKeyParams generateParams(int curve)
          throws CryptoException
  {
    // Curves 3 to 6 are refused with the EdDSA message. The generated params are returned without
    // updating the params field, so getParams does not change.
    if ((curve == 3) || (curve == 4) || (curve == 5) || (curve == 6)) {
      throw new CryptoException("Generating EdDSA is not supported in the Java platform implementation.");
    }
    this.engine = new PlatformKeyEngine("EC", this.providerName);
    this.engine.setCurve(curve);
    return (EcKeyParams)this.engine.generate(true);
  }



  @Override
  public void setStrength(int bitStrength)
  {
    this.engine.setStrength(bitStrength);
  }



  @Override
  public byte[] sign(byte[] message)
          throws CryptoException
  {
    return this.engine.sign(message, "");
  }



  @Override
  public boolean verify(byte[] message, byte[] signature)
          throws CryptoException
  {
    return this.engine.verify(message, "", signature);
  }



  @Override
  public byte[] signEdDsa(byte[] message, boolean preHash, byte[] context)
          throws CryptoException
  {
    throw new CryptoException("EdDSA: Platform implementation does not support EdDSA.");
  }



  @Override
  public boolean verifyEdDsa(byte[] message, byte[] signature, boolean preHash, byte[] context)
          throws CryptoException
  {
    throw new CryptoException("EdDSA: Platform implementation does not support EdDSA.");
  }



  @Override
  public byte[] computeSecret(EcKeyParams peerKey, int keyLength, byte[] kdfAlgorithm, byte[] label, byte[] salt)
          throws CryptoException
  {
    return this.engine.computeSecret(peerKey, keyLength, kdfAlgorithm, label, salt);
  }



  @Override
  public byte[] deriveKey(EcKeyParams peerKey, String kdfAlgorithm, byte[] salt, byte[] counter, byte[] label, byte[] return_size, byte[] context)
          throws CryptoException
  {
    return this.engine.deriveKey(peerKey, kdfAlgorithm, salt, counter, label, return_size, context);
  }
}
