package DalleVia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import javax.security.auth.Subject;
import javax.security.auth.kerberos.KerberosPrincipal;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.Oid;

/**
 * The client side of a Kerberos login on the JDK's GSS-API: the user's credentials from a keytab
 * or a ticket cache (JAAS), and the krb5 security context with the service principal, which makes
 * the tokens sent to the server and takes the server's answers.
 */
final class KerberosContext {
	/** The krb5 GSS-API mechanism. */
	private static final String KRB5_MECHANISM = "1.2.840.113554.1.2.2";
	/** The GSS name type of a Kerberos principal name (service/host@REALM). */
	private static final String KRB5_PRINCIPAL_NAME = "1.2.840.113554.1.2.2.1";

	/** Text and file of the krb5.conf last written for the JDK, reused while the KDCs stay the same. */
	private static String configText;
	private static Path configFile;

	final Map<String, String> config;
	private Subject subject;
	private GSSContext context;

	private KerberosContext(Map<String, String> config) {
		this.config = config;
	}

	static KerberosContext create(Map<String, String> config) {
		return new KerberosContext(config);
	}

	/**
	 * Logs the user in, opens the security context with the service and returns its first token.
	 */
	byte[] initialToken() throws Exception {
		String user = config.get("KerberosUser");
		String realm = config.get("KerberosRealm");
		// Without KerberosRealm, the realm of a user named name@REALM is taken.
		if (StringUtil.isBlank(realm) && user != null && user.indexOf('@') >= 0)
			realm = user.substring(user.indexOf('@') + 1);
		if (!StringUtil.isBlank(config.get("KerberosKDC")) || !StringUtil.isBlank(config.get("KerberosServiceKDC")))
			useKdcs(realm, config.get("KerberosKDC"), config.get("KerberosServiceRealm"), config.get("KerberosServiceKDC"));
		String spn = config.get("KerberosSPN");
		if (StringUtil.isBlank(spn))
			throw Messages.createException("Kerberos login needs the service principal name (KerberosSPN).");
		if (spn.indexOf('@') < 0 && !StringUtil.isBlank(config.get("KerberosServiceRealm")))
			spn = spn + "@" + config.get("KerberosServiceRealm");
		subject = login(user);
		final String service = spn;
		return run(() -> {
			GSSManager manager = GSSManager.getInstance();
			context = manager.createContext(manager.createName(service, new Oid(KRB5_PRINCIPAL_NAME)),
					new Oid(KRB5_MECHANISM), null, GSSContext.DEFAULT_LIFETIME);
			context.requestMutualAuth(true);
			return context.initSecContext(new byte[0], 0, 0);
		}, "Kerberos authentication to '" + spn + "' failed: ");
	}

	/**
	 * Takes a token of the server and returns the answer to it, or null if there is none.
	 */
	byte[] next(final byte[] token) throws Exception {
		return run(() -> context.initSecContext(token, 0, token.length), "Kerberos authentication failed: ");
	}

	boolean isEstablished() {
		return context != null && context.isEstablished();
	}

	/**
	 * The name of the logged-in principal before its realm.
	 */
	String userName() {
		Set<KerberosPrincipal> principals = subject.getPrincipals(KerberosPrincipal.class);
		String name = principals.isEmpty() ? "" : principals.iterator().next().getName();
		return name.indexOf('@') >= 0 ? name.substring(0, name.indexOf('@')) : name;
	}

	void dispose() {
		try {
			if (context != null)
				context.dispose();
		} catch (Exception ignored) {
			// a context that fails to dispose is dropped all the same
		}
	}

	private <T> T run(PrivilegedExceptionAction<T> action, String failure) throws Exception {
		try {
			return Subject.doAs(subject, action);
		} catch (PrivilegedActionException e) {
			throw Messages.createException("{0}{1}", failure, reason(e.getException()));
		}
	}

	/**
	 * The first message along the causes of a failure, or else the name of its last cause.
	 */
	private static String reason(Throwable e) {
		Throwable t = e;
		while (StringUtil.isBlank(t.getMessage()) && t.getCause() != null)
			t = t.getCause();
		return StringUtil.describe(t).trim();
	}

	/**
	 * JAAS login of the user through the JDK's Krb5LoginModule, from the keytab and/or the ticket
	 * cache named in the settings, or else from the default ticket cache; it never prompts.
	 */
	private Subject login(String user) throws Exception {
		final Map<String, String> options = new HashMap<String, String>();
		options.put("doNotPrompt", "true");
		// The JDK reads its Kerberos configuration anew, since useKdcs may have changed it.
		options.put("refreshKrb5Config", "true");
		if (!StringUtil.isBlank(user))
			options.put("principal", user);
		String keytab = config.get("KerberosKeytabFile");
		String cache = config.get("KerberosTicketCache");
		if (!StringUtil.isBlank(keytab)) {
			options.put("useKeyTab", "true");
			options.put("keyTab", keytab);
		}
		if (!StringUtil.isBlank(cache) || StringUtil.isBlank(keytab)) {
			options.put("useTicketCache", "true");
			if (!StringUtil.isBlank(cache))
				options.put("ticketCache", cache);
		}
		Configuration jaas = new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule",
						AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
		};
		try {
			LoginContext login = new LoginContext("Kerberos", new Subject(), null, jaas);
			login.login();
			return login.getSubject();
		} catch (Exception e) {
			throw Messages.createException("Kerberos login of '{0}' failed: {1}", user, reason(e));
		}
	}

	/**
	 * Points the JDK at the KDCs through a generated krb5.conf (its system properties for the KDC
	 * take no port): the user's realm at KerberosKDC, the service's realm at KerberosServiceKDC.
	 */
	private static synchronized void useKdcs(String realm, String kdc, String serviceRealm, String serviceKdc) throws Exception {
		StringBuilder text = new StringBuilder("[libdefaults]\n");
		if (!StringUtil.isBlank(realm))
			text.append("  default_realm = ").append(realm).append('\n');
		text.append("[realms]\n");
		for (String[] entry : new String[][] { { realm, kdc }, { serviceRealm, serviceKdc } }) {
			if (!StringUtil.isBlank(entry[0]) && !StringUtil.isBlank(entry[1]))
				text.append("  ").append(entry[0]).append(" = {\n    kdc = ").append(entry[1]).append("\n  }\n");
		}
		if (!text.toString().equals(configText)) {
			Path file = Files.createTempFile("krb5", ".conf");
			file.toFile().deleteOnExit();
			Files.writeString(file, text);
			configText = text.toString();
			configFile = file;
		}
		System.setProperty("java.security.krb5.conf", configFile.toString());
	}
}
