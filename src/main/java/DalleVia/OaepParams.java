package DalleVia;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * RSA encryption of the login password with the server's public key, over the JDK's RSA: OAEP
 * padding with the configured hash and MGF1 hash (PKCS#1 v1.5 padding when OAEP is off). The key
 * is an X.509 SubjectPublicKeyInfo, as DER bytes or PEM text. The output is the raw ciphertext,
 * or its Base64 text when encoded output is on.
 */
final class OaepParams {
	private boolean encodeOutput;
	private boolean useOaep;
	private String hashAlgorithm = "SHA-1";
	private String mgfHashAlgorithm = "SHA-1";
	private byte[] publicKey;
	private String input;
	private byte[] output;

	void setEncodeOutput(boolean encodeOutput) {
		this.encodeOutput = encodeOutput;
	}

	void setUseOaep(boolean useOaep) {
		this.useOaep = useOaep;
	}

	void setHashAlgorithm(String name) {
		this.hashAlgorithm = javaHashName(name);
	}

	/**
	 * Takes a "name=value" setting; MGF1HashAlgorithm is the one known.
	 */
	void config(String setting) {
		int eq = setting.indexOf('=');
		if (eq > 0 && setting.substring(0, eq).trim().equalsIgnoreCase("MGF1HashAlgorithm")) {
			mgfHashAlgorithm = javaHashName(setting.substring(eq + 1).trim());
		}
	}

	private static String javaHashName(String name) {
		String n = name.trim().toUpperCase();
		return n.startsWith("SHA") && !n.contains("-") ? "SHA-" + n.substring(3) : n;
	}

	void setPublicKey(byte[] publicKey) {
		this.publicKey = publicKey;
	}

	void setInput(String input) {
		this.input = input;
	}

	void encrypt() throws Exception {
		Cipher cipher;
		if (useOaep) {
			cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
			cipher.init(Cipher.ENCRYPT_MODE, readKey(), new OAEPParameterSpec(hashAlgorithm, "MGF1", new MGF1ParameterSpec(mgfHashAlgorithm), PSource.PSpecified.DEFAULT));
		} else {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, readKey());
		}
		byte[] result = cipher.doFinal(input == null ? new byte[0] : input.getBytes(StandardCharsets.UTF_8));
		output = encodeOutput ? Base64.getEncoder().encode(result) : result;
	}

	byte[] getOutput() {
		return output;
	}

	private PublicKey readKey() throws Exception {
		if (publicKey == null) {
			throw Messages.error("The server sent no public key for the password encryption.");
		}
		byte[] der = publicKey;
		String text = new String(publicKey, StandardCharsets.US_ASCII);
		if (text.startsWith("-----BEGIN")) {
			der = Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
		}
		return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
	}
}
