/*
 * Forwards RsaCryptoEngine calls to a PlatformRsaEngine. initialize swaps in a fresh engine before
 * recording the parameters. generateParams and the crypto operations use whichever engine is
 * current, which is the field initializer's engine until initialize runs.
 */
package DalleVia;

/**
 * Adapter exposing the platform RSA engine through {@link RsaCryptoEngine}.
 *
 */
public class RsaEngineAdapter implements RsaCryptoEngine {

  PlatformRsaEngine engine = new PlatformRsaEngine();
  RsaKeyParams parameters  = new RsaKeyParams();



  /**
   * {@inheritDoc}
   *
   * @see RsaCryptoEngine#initialize(RsaKeyParams)
   */
  @Override
  public void initialize(RsaKeyParams params) throws CryptoException {

    engine = new PlatformRsaEngine();
    engine.initialize(params);
    // Recorded only after engine initialization succeeds; a throwing initialize keeps the previous
    // parameters but leaves the new engine in place.
    parameters = params;
  }



  /**
   * {@inheritDoc}
   *
   * @see RsaCryptoEngine#getParams()
   */
  @Override
  public RsaKeyParams getParams() {

    return this.parameters;
  }



  /**
   * Generates with the current engine and returns the result without storing it, so getParams
   * still reports the last initialized parameters.
   */
  public RsaKeyParams generateParams(int bitStrength) throws CryptoException {

      engine.setKeySize(bitStrength);
      return engine.generate(true, false);

  }



  /**
   * {@inheritDoc}
   *
   * @see RsaCryptoEngine#clear()
   */
  @Override
  public void clear() {

    engine.clear();
  }



  /**
   * {@inheritDoc}
   *
   * @see RsaCryptoEngine#encrypt(byte[], boolean, byte[], String, String)
   */
  @Override
  public byte[] encrypt(byte[] clear, boolean pad, byte[] aad,
                        String tLenStr, String blockSizeStr) throws CryptoException {

    return engine.encrypt(clear, pad,
                      aad, tLenStr,
                      blockSizeStr);
  }



  /**
   * {@inheritDoc}
   *
   * @see RsaCryptoEngine#decrypt(byte[], boolean, byte[], String, String)
   */
  @Override
  public byte[] decrypt(byte[] encrypted, boolean pad, byte[] aad,
                        String tLenStr, String blockSizeStr)
          throws CryptoException {

    return engine.decrypt(encrypted, pad,
                      aad, tLenStr,
                      blockSizeStr);
  }



  /**
   * {@inheritDoc}
   *
   * @see RsaCryptoEngine#wrapKey(byte[], String, boolean, String, int, boolean)
   */
  @Override
  public byte[] wrapKey(byte[] paddingType, String digestAlgorithm,
                        boolean digestKey, String mgfAlgorithm, int primeLength, boolean version21)
          throws CryptoException {

    // Only the v21 path passes digestAlgorithm on; the older wrapKey never receives it.
    if (version21) {
      return engine.wrapKeyV21(paddingType, digestAlgorithm,
              digestKey, mgfAlgorithm,
              primeLength);
    } else {
      return engine.wrapKey(paddingType, digestKey,
              mgfAlgorithm, primeLength);
    }
  }



  /**
   * {@inheritDoc}
   *
   * @see RsaCryptoEngine#verify(byte[], byte[], String, boolean, String, int, boolean)
   */
  @Override
  public boolean verify(byte[] signature, byte[] data, String digestAlgorithm, boolean callUnderlyingGetParams,
                        String mgfAlgorithm, int primeLength, boolean v21) throws CryptoException {

    // The engine takes data first and the signature third, the reverse of this method's parameter
    // order, so keep that mapping when editing.
    return engine.verify(data,
            digestAlgorithm,
            signature,
            callUnderlyingGetParams,
            mgfAlgorithm, primeLength,
            v21);

  }


}
