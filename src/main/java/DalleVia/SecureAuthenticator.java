/*
 * Routes property requests either to a CryptoAuthenticator for the crypto-related options or to
 * the base authenticator for the rest.
 */
package DalleVia;

public class SecureAuthenticator extends BaseAuthenticator {
    CryptoAuthenticator cryptoAuth;

    public SecureAuthenticator(Object first, Object second) {
        super(first, second);
        this.cryptoAuth = new CryptoAuthenticator(first, second);
    }

    public void setSecurityProvider(String in) {
        this.cryptoAuth.setProvider(in);
    }

    @Override
    protected String authenticate(PropertyRequest pr) throws DriverException {
        // Setting UseCryptoAPI or UseInternalSecurityAPI goes to both handlers and returns the
        // base result. Reading those two, or any PSS or OAEP option, is answered by the crypto
        // handler alone. LocalFile is handled here, and a set returns an empty string. Every other
        // property goes to the base.
        if (pr.isGet() || !pr.matches("UseCryptoAPI") && !pr.matches("UseInternalSecurityAPI")) {
            if (!pr.matches("UseCryptoAPI") && !pr.matches("UseInternalSecurityAPI") && !pr.matches("UsePSS") && !pr.matches("UseOAEP") && !pr.matches("RequirePSS") && !pr.matches("RequireOAEP") && !pr.matches("OAEPRSAHashAlgorithm") && !pr.matches("OAEPMGF1HashAlgorithm") && !pr.matches("OAEPParams")) {
                if (pr.matches("LocalFile")) {
                    if (pr.isGet()) {
                        return this.getLocalFile();
                    } else {
                        this.setLocalFile(pr.getValue());
                        return "";
                    }
                } else {
                    return super.authenticate(pr);
                }
            } else {
                return this.cryptoAuth.handleProperty(pr);
            }
        } else {
            this.cryptoAuth.handleProperty(pr);
            return super.authenticate(pr);
        }
    }
}
