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

    public void setSecurityProvider(String provider) {
        this.cryptoAuth.setProvider(provider);
    }

    @Override
    protected String authenticate(PropertyRequest request) throws DriverException {
        // Setting UseCryptoAPI or UseInternalSecurityAPI goes to both handlers and returns the
        // base result. Reading those two, or any PSS or OAEP option, is answered by the crypto
        // handler alone. LocalFile is handled here, and a set returns an empty string. Every other
        // property goes to the base.
        if (request.isGet() || !request.matches("UseCryptoAPI") && !request.matches("UseInternalSecurityAPI")) {
            if (!request.matches("UseCryptoAPI") && !request.matches("UseInternalSecurityAPI") && !request.matches("UsePSS") && !request.matches("UseOAEP") && !request.matches("RequirePSS") && !request.matches("RequireOAEP") && !request.matches("OAEPRSAHashAlgorithm") && !request.matches("OAEPMGF1HashAlgorithm") && !request.matches("OAEPParams")) {
                if (request.matches("LocalFile")) {
                    if (request.isGet()) {
                        return this.getLocalFile();
                    } else {
                        this.setLocalFile(request.getValue());
                        return "";
                    }
                } else {
                    return super.authenticate(request);
                }
            } else {
                return this.cryptoAuth.handleProperty(request);
            }
        } else {
            this.cryptoAuth.handleProperty(request);
            return super.authenticate(request);
        }
    }
}
