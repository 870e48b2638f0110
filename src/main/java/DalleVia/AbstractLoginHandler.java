/*
 * Drives the login exchange for concrete handlers. login() has the subclass send a packet through
 * sendLoginPacket, then checkLoginResponse rejects server errors or a failed acknowledgement. On
 * success it copies the negotiated charset, packet size and protocol version into the
 * ConnectionInfo, and records the server version byte that getVersion returns. buildLoginPacket
 * gives subclasses a 31-byte capability block whose layout depends on mode.
 */
package DalleVia;

/**
 * Keeps common properties of various login handlers and implements common logic.
 *
 */
abstract class AbstractLoginHandler
    extends ProtocolHandler {

  protected final ConnectionInfo config;
  /**
   * Chooses the layout in buildLoginPacket: 0 assembles the block bit by bit, and any other value
   * returns a fixed byte sequence.
   */
  protected int                       mode;
  /**
   * Unsigned first byte of the server version from the last accepted acknowledgement; it stays 0
   * until checkLoginResponse succeeds.
   */
  private int loginVersion;

  /**
   * Indexed by bit position 0 to 7 within a byte: setBit ORs in setMasks[i] and clearBit ANDs with
   * clearMasks[i], its complement.
   */
  private static final byte[]  setMasks              = {
      0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40, (byte)0x80};
  private static final byte[]  clearMasks            = {
      (byte)0xfe, (byte)0xfd, (byte)0xfb, (byte)0xf7,
      (byte)0xef, (byte)0xdf, (byte)0xbf, (byte)0x7f};



  protected AbstractLoginHandler(Session session, ProtocolContext protocolContext, ConnectionInfo config, int mode) {

    super(session, protocolContext);
    this.config = config;
    // The inherited settings field points at the same ConnectionInfo, so values written during the
    // login check are visible through both.
    this.settings = config;
    this.mode   = mode;
  }



  /**
   * Checks the login response for errors and check that server is switched to expected version of the login mode.
   *
   * @param response Login response to check.
   * @param info     Configuration info.
   *
   * @throws Exception If error occurs.
   */

  protected void checkLoginResponse(Response response, ConnectionInfo info) throws Exception {

    byte     result;

    // Server errors are joined one per line; the login name reported is the configured user.
    if (response.status != null && response.status.isError() && response.errors.size() > 0) {
      StringBuilder msg = new StringBuilder();
      String user = "";

      for (ErrorToken err : response.errors) {
        if (msg.length() > 0) {
          msg.append(StringUtil.LINE_SEPARATOR);
        }
        // The enclosing condition guarantees at least one token, so user always ends up as the
        // configured name.
        user = config.user;
        msg.append(err.message);
      }

      // With password encryption requested, a server message matching this fixed text is replaced
      // by a clearer reason; any other text is reported as received.
      if (config.encryptPassword) {
        String encryptionRequiredMsg = "Adaptive Server requires encryption of the login password on the network.\n\r\nLogin failed.\n";
        if (StringUtil.matches(encryptionRequiredMsg, msg.toString())) {
          throw Messages.createException("Failed to login '{0}', {1}", user, "Driver does not support SAP proprietary algorithm for password encryption");
        }
      }

      throw Messages.createException("Failed to login '{0}', {1}", user, msg.toString());
    }
    // Only the low four bits of the acknowledgement status are compared; anything other than 5
    // fails even when no error tokens arrived.
    result = (byte)(response.loginAck.status & 0x0F);

    if (result != 5) { // If we didn't succeed throw an exception.
      throw Messages.createException("Failed to login '{0}', {1}", info.user, "Failed to login.");
    }

    // Process environment changes.
    for (EnvChangeToken token : response.envChanges) {
      // Change types other than 3 and 4 are ignored, and a later token of the same type overwrites
      // an earlier one.
      switch (token.changeType) {
        case 3:
          info.charset  = ValueReader.asString(token.newValue);
          break;
        case 4:
          info.packetSize = StringUtil.toInt(ValueReader.asString(token.newValue), 512);
          break;
      }
    }

    info.tdsVersion = response.loginAck.tdsVersion;
    loginVersion = response.loginAck.serverVersion[0] & 0xFF;
  }



  int getVersion() {

    return loginVersion;
  }



  abstract Response sendLoginPacket(ConnectionInfo info, Session session) throws Exception;



  /**
   * Both arguments are the same config. State reaches LOGGED_IN only if checkLoginResponse
   * returns; if sending or checking throws, it stays INITIAL.
   */
  @Override
  void login()
      throws Exception {

    state = LoginState.INITIAL;

    checkLoginResponse(sendLoginPacket(config, session), config);

    state = LoginState.LOGGED_IN;
  }



  @Override
  void postLogin()
      throws Exception {
  }

  /**
   * Both branches return 31 bytes. In mode 0 the 14 reversed capability bytes fill indices 5-18
   * and the 10 reversed additional bytes fill 21-30; buf[4] and buf[20] equal the sizes of the
   * blocks that follow them.
   */
  protected byte[] buildLoginPacket() {
    byte[] buf = null;
    switch (mode) {
      case 0: {
        buf    = new byte[31];
        buf[0] = (byte) 0xE2;
        buf[1] = 0;
        buf[2] = 28;
        buf[3] = 1;
        buf[4] = 14;

        byte[] appOptions = new byte[14];
        // Example: bit 13 goes to byte 13/8 = 1 with mask setMasks[13%8 = 5] = 0x20; the reversal
        // below moves that byte to index 14-1-1 = 12.
        setBit(13, appOptions);
        setBit(20, appOptions);
        setBit(31, appOptions);
        setBit(22, appOptions);
        setBit(23, appOptions);
        setBit(10, appOptions);
        setBit(11, appOptions);
        setBit(12, appOptions);
        setBit(61, appOptions);
        setBit(62, appOptions);
        setBit(63, appOptions);
        setBit(19, appOptions);
        setBit(18, appOptions);
        setBit(32, appOptions);
        setBit(27, appOptions);
        setBit(49, appOptions);
        setBit(26, appOptions);
        setBit(30, appOptions);
        setBit(64, appOptions);
        setBit(29, appOptions);
        setBit(28, appOptions);
        setBit(24, appOptions);
        setBit(25, appOptions);
        setBit(14, appOptions);
        setBit(16, appOptions);
        setBit(17, appOptions);
        setBit(45, appOptions);
        setBit(46, appOptions);
        setBit(15, appOptions);
        setBit(82, appOptions);
        setBit(58, appOptions);
        setBit(68, appOptions);
        setBit(1, appOptions);
        setBit(2, appOptions);
        setBit(59, appOptions);
        setBit(9, appOptions);

        // Capability bit masks are stored in reverse byte order.
        appOptions = reverse(appOptions);

        System.arraycopy(appOptions, 0, buf, 5, appOptions.length);

        buf[19] = 2;
        buf[20] = 10;

        byte[] additionalOptions = new byte[10];

        clearBit(7, additionalOptions);
        clearBit(14, additionalOptions);
        clearBit(25, additionalOptions);
        clearBit(16, additionalOptions);
        clearBit(17, additionalOptions);
        clearBit(4, additionalOptions);
        clearBit(5, additionalOptions);
        clearBit(6, additionalOptions);
        clearBit(41, additionalOptions);
        clearBit(42, additionalOptions);
        clearBit(43, additionalOptions);
        clearBit(13, additionalOptions);
        clearBit(12, additionalOptions);
        clearBit(26, additionalOptions);
        clearBit(21, additionalOptions);
        clearBit(20, additionalOptions);
        clearBit(24, additionalOptions);
        clearBit(44, additionalOptions);
        clearBit(23, additionalOptions);
        clearBit(22, additionalOptions);
        clearBit(18, additionalOptions);
        clearBit(19, additionalOptions);
        clearBit(22, additionalOptions);
        clearBit(23, additionalOptions);
        clearBit(11, additionalOptions);
        clearBit(31, additionalOptions);
        clearBit(32, additionalOptions);
        clearBit(9, additionalOptions);
        clearBit(55, additionalOptions);
        clearBit(38, additionalOptions);
        clearBit(48, additionalOptions);
        // Bits 60, 62, 64 and 67 fall in bytes 7, 7, 8 and 8, which the reversal moves to indices
        // 2 and 1.
        setBit(64, additionalOptions);
        setBit(67, additionalOptions);
        setBit(62, additionalOptions);
        setBit(60, additionalOptions);

        additionalOptions = reverse(additionalOptions);

        System.arraycopy(additionalOptions, 0, buf, 21, additionalOptions.length);
        break;
      }
      default: {
        // Any mode other than 0 uses this fixed sequence, which has the same 31-byte length as the
        // mode 0 block.
        buf = new byte[]{(byte) 0xE2,
            0x00,
            0x1C,
            0x01,
            0x0E,
            0x05,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xDD,
            (byte) 0xFF,
            (byte) 0x85,
            (byte) 0xEE,
            (byte) 0xEF,
            0x65,
            0x7F,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xFF,
            (byte) 0xD6,
            0x02,
            0x0A,
            0x00,
            0x08,
            0x40,
            0x06,
            (byte) 0x80,
            0x06,
            0x48,
            0x00,
            0x00,
            0x00};
      }
    }
    return buf;
  }


  /**
   * Bit n sits in byte n/8 at position n%8. An index past the end of the buffer is skipped rather
   * than throwing; clearBit addresses bits the same way.
   */
  private static void setBit(int nthbit, byte[] buffer) {

    int ibyte = nthbit / 8;
    if (ibyte < buffer.length) {
      int ibit = nthbit % 8;
      buffer[ibyte] |= setMasks[ibit];
    }
  }



  private static void clearBit(int nthbit, byte[] buffer) {

    int ibyte = nthbit / 8;
    if (ibyte < buffer.length) {
      int ibit = nthbit % 8;
      buffer[ibyte] &= clearMasks[ibit];
    }
  }



  /**
   * Swaps the ends in place and returns the same array; with an odd length the middle byte stays
   * put.
   */
  private static byte[] reverse(byte[] buffer) {

    for (int offset = 0; offset < buffer.length / 2; offset++) {
      byte ch = buffer[offset];
      buffer[offset] = buffer[buffer.length - 1 - offset];
      buffer[buffer.length - 1 - offset] = ch;
    }

    return buffer;
  }
}
