// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// The Kerberos login (lseclogin 0x10): the GSS token in the MSG SEC_OPAQUE behind the login record
// is accepted with the service keytab through the JDK's GSS acceptor (krb5 mechanism); the user is
// the client principal's name before the @.
package standin;

import java.io.IOException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

final class Kerberos {
    /** The user the client principal maps to (null: refused), and the acceptor's token for the client. */
    final String user;
    final byte[] token;

    private Kerberos(String user, byte[] token) {
        this.user = user;
        this.token = token;
    }

    /** Accepts the token that follows the login record's CAPABILITY token in the login message. */
    static Kerberos accept(SybaseStandIn server, byte[] rec) {
        String keytab = server.keytab, principal = server.servicePrincipal;
        if (keytab == null) return new Kerberos(null, null);
        try {
            Wire.In in = new Wire.In(rec);
            in.pos = 568;
            if (in.u8() == 0xE2) in.bytes(in.u16());
            else in.pos--;
            byte[] token = null;
            List<Wire.Param> params = new ArrayList<>();
            while (in.more()) {
                int t = in.u8();
                if (t == 0x65) in.bytes(in.u8());
                else if (t == 0xEC) params = Wire.readParamFmt(in);
                else if (t == 0xD7) {
                    Wire.readParamValues(in, params);
                    if (token == null && !params.isEmpty()) token = params.get(0).value;
                } else break;
            }
            if (token == null) return new Kerberos(null, null);
            final byte[] clientToken = token;
            return Subject.doAs(service(keytab, principal), (PrivilegedExceptionAction<Kerberos>) () -> {
                GSSManager m = GSSManager.getInstance();
                Oid krb5 = new Oid("1.2.840.113554.1.2.2");
                GSSCredential cred = m.createCredential(m.createName(principal, new Oid("1.2.840.113554.1.2.2.1")),
                        GSSCredential.INDEFINITE_LIFETIME, krb5, GSSCredential.ACCEPT_ONLY);
                GSSContext c = m.createContext(cred);
                try {
                    byte[] out = c.acceptSecContext(clientToken, 0, clientToken.length);
                    if (!c.isEstablished()) return new Kerberos(null, null);
                    String name = c.getSrcName().toString();
                    return new Kerberos(name.contains("@") ? name.substring(0, name.indexOf('@')) : name, out);
                } finally {
                    c.dispose();
                }
            });
        } catch (Exception e) {
            return new Kerberos(null, null);
        }
    }

    /** The service's keys: a JAAS login from the keytab, as an acceptor (no KDC is asked). */
    private static Subject service(String keytab, String principal) throws Exception {
        Map<String, String> options = Map.of("useKeyTab", "true", "keyTab", keytab, "principal", principal,
                "storeKey", "true", "isInitiator", "false", "doNotPrompt", "true");
        LoginContext lc = new LoginContext("standin", new Subject(), null, new Configuration() {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
                        AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
            }
        });
        lc.login();
        return lc.getSubject();
    }

    /** Sends the acceptor's token (mutual authentication): MSG SEC_OPAQUE + PARAMFMT + PARAMS, one LONGBINARY. */
    void sendToken(Wire.Reply r) throws IOException {
        if (token == null) return;
        r.raw(new Wire.Buf().u8(0x65).u8(3).u8(1).u16(11));  // MSG: len 3, status 1 (has args), msgid 11
        r.token(0xEC, new Wire.Buf().u16(1).str8("").u8(0).u32(0).u8(225).u32(token.length).u8(0));
        r.raw(new Wire.Buf().u8(0xD7).u32(token.length).raw(token));
    }
}
