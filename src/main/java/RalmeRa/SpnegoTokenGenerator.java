/*
 * Produces a SPNEGO token by running GSS context setup with this subclass as the callback. It
 * keeps the decoded token it is handed and appends messages to a log the caller may supply. One
 * static OID serves as both the mechanism and the name type, and getSpnegoToken throws
 * AuthenticationException when no non-empty token was captured.
 */
package RalmeRa;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

class SpnegoTokenGenerator extends GssContextInitializer {
    /**
     * If the Oid constructor throws, this stays null and both getters return null.
     */
    static private Oid spnegoOid = null;
    
    static {
        try {
            spnegoOid = new Oid("1.3.6.1.5.5.2");
        } catch (GSSException ignored) {
        }
    }

    @Override
    public Oid getMechanismOid() {
        return spnegoOid;
    }

    @Override
    public Oid getNameTypeOid() {
        return spnegoOid;
    }

    @Override
    public byte[] processInputToken(byte[] referralToken) {
        // Each call overwrites any earlier token, so only the last decoded one is returned.
        token = TokenCodec.decodeToken(referralToken);

        // Keeps the decoded token; nothing is sent back.
        return null;
    }

    @Override
    public void logMessage(String message) {
        // Messages are dropped when the caller passed no log buffer.
        if (null != log) {
            log.append(message).append("\r\n");
        }
    }

    private byte[] token = null;
    private StringBuffer log = null;

    public static byte[] getSpnegoToken(String userName, String password, String host, String sbSvcName,
                                        String serverDomainName, String kdc, String realm, boolean debug, StringBuffer log) {
        SpnegoTokenGenerator spnegoTokenGenerator = new SpnegoTokenGenerator();
        spnegoTokenGenerator.log = log;
        GssContextInitializer.initContext(spnegoTokenGenerator, userName, password, host, sbSvcName, serverDomainName, kdc, realm, debug);
        // token is set only in processInputToken, so null means that method never ran or decoding
        // gave null; an empty array is rejected too.
        if (null == spnegoTokenGenerator.token || 0 >= spnegoTokenGenerator.token.length) {
            throw new AuthenticationException(0,
                    "Cannot get SPNEGO/Kerberos authentication token.");
        }
        return spnegoTokenGenerator.token;
    }
}
