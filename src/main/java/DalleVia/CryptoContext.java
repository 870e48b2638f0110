/*
 * Per-session crypto state: client and server CryptoState objects built from the same session
 * parameters, plus final zero-filled 32-byte buffers for both secrets and the master key, which
 * are filled in place. paramBlocks, token and signature stay null until assigned.
 */
package DalleVia;

/**
 * State of the crypto for given session.
 *
 */
class CryptoContext {

  public final CryptoSession session;
  public final CryptoState clientState;
  public final CryptoState serverState;
  public final byte[]       clientSecret;
  public final byte[]       serverSecret;
  public final byte[]       masterKey;
  public       ParamBlock[] paramBlocks;
  public       byte[]                    token;
  public       byte[]                    signature;



  /**
   * Initializes the state.
   *
   * @param session Crypto session.
   */
  public CryptoContext(CryptoSession session) {

    this.session     = session;
    this.clientState = new CryptoState(session.parameters);
    this.serverState = new CryptoState(session.parameters);
    clientSecret = new byte[32];
    serverSecret = new byte[32];
    masterKey    = new byte[32];
  }
}
