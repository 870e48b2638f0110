package DalleVia;

abstract class AbstractMessageHandler
    extends TokenHandler {

  /**
   * Initializes the message handler.
   *
   * @param tds Owner passed to the base handler.
   */
  public AbstractMessageHandler(Object tds) {

    super(tds);
  }



  /**
   * Handles an information message.
   *
   * @param message Info message.
   */
  public abstract void logInfo(String message);



  /**
   * Handles a warning message.
   *
   * @param message Warning message.
   */
  public abstract void logWarning(String message);



  /**
   * Handles an error message.
   *
   * @param message Error message.
   */
  public abstract void logError(String message);



  /**
   * Handles a result.
   *
   * @param result              Result to process.
   * @param awaitDispatch       Flag controlling dispatch of the next token.
   * @param processPendingRows  Flag that indicates whether to start processing pending rows.
   */
  public abstract void handleResult(ProtocolResult result, boolean awaitDispatch, boolean processPendingRows);



  /**
   * Determines whether the message handler is capable of processing a message of specific type.
   *
   * @param messageType Message type.
   *
   * @return Value indicating whether the message is supported.
   */
  public abstract boolean supportsType(int messageType);
}
